/*
 * Asks the system for one Wi-Fi network given by SSID and WPA2 passphrase, on behalf of a peer, as
 * a HotspotTaskBase task. connect() registers a NetworkCallbackProxy, and release() unregisters
 * it. isOpen() stops any SocketRelay attached to the task, closes its sockets, and waits for its
 * executor until the given deadline. Errors are reported through the base class's sendError.
 */
package app.discovery;

import android.net.NetworkRequest;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.SystemClock;

import io.flutter.plugin.common.MethodChannel;

import java.io.Closeable;
import java.net.Inet4Address;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

public final class WifiNetworkConnectRequest extends HotspotTaskBase {
    public final String ssid;
    public final String passphrase;
    public final Inet4Address gateway;
    public final int port;
    /**
     * Kept so release() can unregister exactly the callback that connect() registered.
     */
    public NetworkCallbackProxy currentCallback;
    /**
     * Volatile because it is read in isOpen, possibly on another thread than the one that set it.
     */
    public volatile SocketRelay connection;

    public WifiNetworkConnectRequest(
            DiscoveryCoordinator manager,
            String peerId,
            MethodChannel.Result result,
            String ssid,
            String passphrase,
            Inet4Address gateway,
            int port
    ) {
        super(manager, peerId, result);
        this.ssid = ssid;
        this.passphrase = passphrase;
        this.gateway = gateway;
        this.port = port;
    }

    /** Returns true when there is no relay, or when its sockets closed without error and its executor terminated before the deadline. */
    @Override
    public boolean isOpen(long deadline) {
        SocketRelay connection = this.connection;
        if (connection == null) return true;
        // The relay's stopped flag is set before closing sockets so its loops can tell a shutdown
        // from a network error.
        connection.stopped.set(true); boolean closed = true;
        for (Closeable socket : (List<Closeable>) kotlin.collections.CollectionsKt.listOf(new Closeable[]{connection.serverSocket, connection.inboundSocket, connection.outboundSocket}))
            if (socket != null) try { socket.close(); } catch (Exception ignored) { closed = false; }
        connection.executor.shutdownNow(); boolean drained;
        // Waits only for the time left before deadline, never a negative value; a deadline already
        // past gives a zero-length wait.
        try { drained = connection.executor.awaitTermination(Math.max(0, deadline - SystemClock.elapsedRealtime()), TimeUnit.MILLISECONDS); }
        catch (InterruptedException e) { Thread.currentThread().interrupt(); drained = false; }
        return closed && drained;
    }

    @Override
    public void release() {
        final NetworkCallbackProxy callback = currentCallback;
        if (callback != null) {
            try {
                manager.connectivityManager.unregisterNetworkCallback(callback);
            } catch (IllegalArgumentException e) {
            }
        }
        currentCallback = null;
    }

    public void connect() {
        // Captured before the request so the same latch is counted down even if closeLatch changes
        // meanwhile.
        CountDownLatch latch = closeLatch;
        try {
            final WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(passphrase).build();
            Intrinsics.checkNotNullExpressionValue(specifier, "build(...)");
            NetworkRequest request = new NetworkRequest.Builder().addTransportType((int)0x1).removeCapability(0xc).setNetworkSpecifier(specifier).build();
            NetworkCallbackProxy callback = new NetworkCallbackProxy(0, this);
            // Stored before requestNetwork so release can unregister it even if the request call
            // throws after registering.
            currentCallback = callback;
            manager.connectivityManager.requestNetwork(request, callback);
        } catch (Exception error) {
            // Any failure while building or submitting the request, such as a rejected SSID or
            // passphrase, is reported as UNAVAILABLE.
            sendError("UNAVAILABLE");
        } finally {
            // Counts down on success and on failure alike, so anything waiting on this latch is
            // never left blocked.
            latch.countDown();
        }
    }
}
