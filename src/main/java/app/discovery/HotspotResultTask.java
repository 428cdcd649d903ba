/*
 * Runs the two halves of reporting a started local-only hotspot. Mode 0 runs on the session's
 * executor. It polls up to ten times, half a second apart, for local IPv4 addresses that are
 * neither in the known set nor attached to any network the ConnectivityManager reports. When it
 * finds some, it posts a mode 1 task to the manager's handler. Mode 1 hands ssid, password and the
 * address list to the pending Flutter result, but only if the session is still current. If the
 * search runs out, or fails without a cancel, it reports ADDRESS or UNAVAILABLE through the
 * session.
 */
package app.discovery;

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;

public final class HotspotResultTask implements Runnable {
    public final int mode;
    public final LocalHotspotSession session;
    public final String ssid;
    public final String password;
    public final Set addresses;

    /**
     * Mode 1 constructor. The parameter order, strings before the set, is what tells it apart from
     * the mode 0 constructor below.
     */
    public HotspotResultTask(LocalHotspotSession localHotspotSession, String ssid, String password, Set addresses) {
        this.mode = 1;
        this.session = localHotspotSession;
        this.ssid = ssid;
        this.password = password;
        this.addresses = addresses;
    }

    /**
     * Mode 0 constructor. Here addresses is the known set to exclude from the search.
     */
    public HotspotResultTask(LocalHotspotSession localHotspotSession, Set addresses, String ssid, String password) {
        this.mode = 0;
        this.session = localHotspotSession;
        this.addresses = addresses;
        this.ssid = ssid;
        this.password = password;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                LocalHotspotSession localHotspotSession = this.session;
                AtomicBoolean cancelled = localHotspotSession.cancelled;
                Set knownAddresses = this.addresses;
                String ssid = this.ssid;
                String password = this.password;
                try {
                    // There are at most ten passes with a 500 ms sleep after each empty one, so
                    // the search gives up after roughly five seconds plus the time spent
                    // enumerating.
                    for (int i = 0; i < 10; i++) {
                        WifiDiscoveryManager wifiDiscoveryManager = localHotspotSession.plugin;
                        ConnectivityManager connectivityManager = wifiDiscoveryManager.connectivityManager;
                        // Cancellation is checked at the start of each pass and ends the task
                        // silently, because the close path that sets it answers the Flutter call
                        // itself.
                        if (cancelled.get()) {
                            return;
                        }
                        Network[] allNetworks = connectivityManager.getAllNetworks();
                        Intrinsics.checkNotNullExpressionValue(allNetworks, "getAllNetworks(...)");
                        ArrayList arrayList = new ArrayList();
                        for (Network network : allNetworks) {
                            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                            // A network without link properties contributes no addresses instead
                            // of failing the pass.
                            Iterable<LinkAddress> linkAddresses = linkProperties != null ? linkProperties.getLinkAddresses() : null;
                            Iterable hostAddresses;
                            if (linkAddresses != null) {
                                ArrayList arrayList2 = new ArrayList();
                                for (LinkAddress linkAddress : linkAddresses) {
                                    String hostAddress = linkAddress.getAddress().getHostAddress();
                                    if (hostAddress != null) {
                                        arrayList2.add(hostAddress);
                                    }
                                }
                                hostAddresses = arrayList2;
                            } else {
                                hostAddresses = CollectionsKt.emptyList();
                            }
                            CollectionsKt.addAll(arrayList, hostAddresses);
                        }
                        Set networkAddresses = CollectionsKt.toSet(arrayList);
                        // Example: local {A, B}, known {A} and network {} give {B}, which is
                        // reported. If B were also listed on a ConnectivityManager network, the
                        // set would be empty and the loop would sleep and retry.
                        Set candidates = SetsKt.minus(SetsKt.minus(LocalHotspotSession.localIpAddresses(), knownAddresses), networkAddresses);
                        if (!candidates.isEmpty()) {
                            // The result is passed on as a mode 1 task, so the Flutter result is
                            // completed on the handler's thread, not on this executor thread.
                            wifiDiscoveryManager.handler.post(new HotspotResultTask(localHotspotSession, ssid, password, candidates));
                            return;
                        }
                        Thread.sleep(500L);
                    }
                    // All ten passes found no new address.
                    localHotspotSession.reportError("ADDRESS");
                    return;
                } catch (Exception e) {
                    if (cancelled.get()) {
                        return;
                    }
                    localHotspotSession.reportError("UNAVAILABLE");
                    return;
                }
            default:
                LocalHotspotSession localHotspotSession2 = this.session;
                Map mapOf = MapsKt.mapOf(new Pair("ssid", this.ssid), new Pair("password", this.password), new Pair("addresses", CollectionsKt.toList(this.addresses)));
                // A session that is no longer current drops the result without answering.
                if (localHotspotSession2.plugin.isCurrent(localHotspotSession2)) {
                    MethodChannel.Result result = localHotspotSession2.result;
                    // The field is cleared before success is called, so a later delivery or cancel
                    // finds null and cannot answer the same call twice.
                    localHotspotSession2.result = null;
                    if (result != null) {
                        result.success(mapOf);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
