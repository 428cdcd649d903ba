/*
 * A hotspot session that asks ConnectivityManager for a Wi-Fi network matching ssid and
 * passphrase, and keeps the callback so release can unregister it. requestNetwork counts down
 * readyLatch whether the request was filed or failed with an UNAVAILABLE error. awaitReady shuts
 * down any local proxy connection and reports whether that finished cleanly by the deadline.
 */
package app.discovery;

import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.SystemClock;

import io.flutter.plugin.common.MethodChannel;

import java.io.Closeable;
import java.net.Inet4Address;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

/** Joins a Wi-Fi network by SSID and WPA2 passphrase. */
public final class WifiHotspotSession extends HotspotSessionBase {
    public final String ssid;
    public final String passphrase;
    public final Inet4Address gatewayAddress;
    public final int port;
    public WifiNetworkCallback networkCallback;
    public volatile LocalProxy connection;

    public WifiHotspotSession(WifiDiscoveryManager manager, String callId, MethodChannel.Result result, String ssid, String passphrase, Inet4Address gatewayAddress, int port) {
        super(manager, callId, result);
        this.ssid = ssid;
        this.passphrase = passphrase;
        this.gatewayAddress = gatewayAddress;
        this.port = port;
    }

    public final void requestNetwork() {
        try {
            WifiNetworkSpecifier build = new WifiNetworkSpecifier.Builder().setSsid(this.ssid).setWpa2Passphrase(this.passphrase).build();
            Intrinsics.checkNotNullExpressionValue(build, "build(...)");
            // Transport 1 is Wi-Fi, and removing capability 12 drops the internet requirement, so
            // a hotspot without internet access can still match.
            NetworkRequest removeCapability = new NetworkRequest.Builder().addTransportType(1).removeCapability(12).setNetworkSpecifier(build).build();
            WifiNetworkCallback wifiNetworkCallback = new WifiNetworkCallback(0, this);
            // The callback is stored before the request is filed, so release may try to unregister
            // one that was never registered; release's catch of IllegalArgumentException covers
            // that case.
            this.networkCallback = wifiNetworkCallback;
            this.plugin.connectivityManager.requestNetwork(removeCapability, wifiNetworkCallback);
        } catch (Exception unused) {
            reportError("UNAVAILABLE");
        } finally {
            // Counted down in every outcome, so a thread waiting on readyLatch is never left
            // blocked by this call.
            this.readyLatch.countDown();
        }
    }

    @Override
    public final void release() {
        WifiNetworkCallback wifiNetworkCallback = this.networkCallback;
        if (wifiNetworkCallback != null) {
            try {
                this.plugin.connectivityManager.unregisterNetworkCallback(wifiNetworkCallback);
            } catch (IllegalArgumentException unused) {
            }
        }
        this.networkCallback = null;
    }

    @Override
    public final boolean awaitReady(long deadline) {
        LocalProxy localProxy = this.connection;
        if (localProxy == null) return true;
        boolean boolValue;
        localProxy.stopped.set(true);
        boolean z = true;
        // Each non-null closeable is closed even if an earlier one fails; any failure only makes
        // the result false.
        for (Closeable closeable : (List<Closeable>) kotlin.collections.CollectionsKt.listOf(new Closeable[]{localProxy.serverSocket, localProxy.upstream, localProxy.downstream})) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception unused) {
                    z = false;
                }
            }
        }
        localProxy.pool.shutdownNow();
        try {
            ExecutorService executorService = localProxy.pool;
            // deadline is an elapsedRealtime instant in milliseconds, e.g. a deadline 200 ms ahead
            // allows up to 200 ms of waiting. Once it has passed, the wait is zero, which only
            // checks whether the pool has already stopped.
            long elapsedRealtime = deadline - SystemClock.elapsedRealtime();
            if (elapsedRealtime < 0) elapsedRealtime = 0;
            boolValue = executorService.awaitTermination(elapsedRealtime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException unused2) {
            // Restores the interrupt flag and reports failure.
            Thread.currentThread().interrupt();
            boolValue = false;
        }
        return z && boolValue;
    }
}
