/*
 * A hotspot session backed by Android's local-only hotspot. startHotspot checks that the session
 * is current and that the location or nearby-Wi-Fi permission is held. It then asks WifiManager
 * for a hotspot, with callbacks delivered on the manager's handler. Its not-current exit only
 * counts down the latch, while its failure paths also report PERMISSION or UNAVAILABLE.
 * localIpAddresses lists the IPv4 addresses, accepted by the shared parser, of interfaces that are
 * up; the address search compares them against known and network addresses. release closes any
 * reservation, and it frees the latch itself when no start was attempted.
 */
package app.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodChannel;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class LocalHotspotSession extends HotspotSessionBase {
    /**
     * Set once startHotspot passes its currency check. release reads it to decide whether it must
     * count down the latch itself.
     */
    public boolean started;
    /**
     * Set by the start callback and cleared after a close; null before a start has succeeded.
     */
    public WifiManager.LocalOnlyHotspotReservation reservation;

    public LocalHotspotSession(WifiDiscoveryManager wifiDiscoveryManager, String callId, MethodChannel.Result result) {
        super(wifiDiscoveryManager, callId, result);
    }

    public static final void startHotspot(LocalHotspotSession localHotspotSession, Set knownAddresses) {
        WifiDiscoveryManager wifiDiscoveryManager = localHotspotSession.plugin;
        CountDownLatch countDownLatch = localHotspotSession.readyLatch;
        // A session that is no longer current still releases its latch, so a waiter is not left
        // blocked, but it reports nothing.
        if (!wifiDiscoveryManager.isCurrent(localHotspotSession)) {
            countDownLatch.countDown();
            return;
        }
        // Marked before the call, so from here on release leaves the latch to the hotspot
        // callbacks and to the catch blocks below.
        localHotspotSession.started = true;
        try {
            // API 33 and above check NEARBY_WIFI_DEVICES, older levels ACCESS_FINE_LOCATION. A
            // result other than PERMISSION_GRANTED (0) is turned into a SecurityException so it
            // takes the PERMISSION path below.
            String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.NEARBY_WIFI_DEVICES" : "android.permission.ACCESS_FINE_LOCATION";
            Context context = wifiDiscoveryManager.context;
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                throw new SecurityException();
            }
            WifiManager wifiManager = wifiDiscoveryManager.wifiManager;
            // A null WifiManager throws here; the exception is caught below and reported as
            // UNAVAILABLE.
            Intrinsics.checkNotNull(wifiManager);
            // Callbacks arrive on the manager's handler, so they run in sequence with the other
            // tasks that handler runs.
            wifiManager.startLocalOnlyHotspot(new HotspotStartCallback(localHotspotSession, knownAddresses), wifiDiscoveryManager.handler);
        } catch (SecurityException e) {
            countDownLatch.countDown();
            localHotspotSession.reportError("PERMISSION");
        } catch (Exception e2) {
            countDownLatch.countDown();
            localHotspotSession.reportError("UNAVAILABLE");
        }
    }

    /** localIpAddresses under the name app.playback.dispatch.DispatchTask kind 7 calls. */
    public static final Set collectActive() {
        return localIpAddresses();
    }

    public static final Set localIpAddresses() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            Intrinsics.checkNotNullExpressionValue(networkInterfaces, "getNetworkInterfaces(...)");
            List<NetworkInterface> list = Collections.list(networkInterfaces);
            Intrinsics.checkNotNullExpressionValue(list, "list(...)");
            // Pipeline: keep interfaces that are up, gather all their addresses, keep the IPv4
            // ones, render them as strings, and keep those the parser accepts. Duplicates collapse
            // in the final set.
            ArrayList arrayList = new ArrayList();
            for (Object obj : list) {
                if (((NetworkInterface) obj).isUp()) {
                    arrayList.add(obj);
                }
            }
            ArrayList arrayList2 = new ArrayList();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Enumeration<InetAddress> inetAddresses = ((NetworkInterface) it.next()).getInetAddresses();
                Intrinsics.checkNotNullExpressionValue(inetAddresses, "getInetAddresses(...)");
                List<InetAddress> list2 = Collections.list(inetAddresses);
                Intrinsics.checkNotNullExpressionValue(list2, "list(...)");
                CollectionsKt.addAll(arrayList2, list2);
            }
            ArrayList arrayList3 = new ArrayList();
            for (Object obj2 : arrayList2) {
                if (obj2 instanceof Inet4Address) {
                    arrayList3.add(obj2);
                }
            }
            ArrayList arrayList4 = new ArrayList();
            Iterator it2 = arrayList3.iterator();
            while (it2.hasNext()) {
                String hostAddress = ((Inet4Address) it2.next()).getHostAddress();
                if (hostAddress != null) {
                    arrayList4.add(hostAddress);
                }
            }
            ArrayList arrayList5 = new ArrayList();
            Iterator it3 = arrayList4.iterator();
            while (it3.hasNext()) {
                String address = (String) it3.next();
                // A null from parseLocalIpv4 drops the address; that method decides what counts as
                // acceptable.
                if (ProxyRecordingUtils.parseLocalIpv4(address) != null) {
                    arrayList5.add(address);
                }
            }
            return CollectionsKt.toSet(arrayList5);
        } catch (Throwable throwable) {
            // Socket errors propagate unchanged without being declared
            throw sneakyThrow(throwable);
        }
    }

    @Override // app.discovery.HotspotSessionBase
    public final void release() {
        // Without a start there will be no hotspot callback to count down the latch, so release
        // does it here.
        if (!this.started) {
            this.readyLatch.countDown();
        }
        WifiManager.LocalOnlyHotspotReservation localOnlyHotspotReservation = this.reservation;
        if (localOnlyHotspotReservation != null) {
            localOnlyHotspotReservation.close();
        }
        // This runs even when there was no reservation. If close throws, this line is skipped and
        // addCloseListener records the failure.
        this.reservation = null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
