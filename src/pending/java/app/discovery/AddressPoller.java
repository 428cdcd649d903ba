/*
 * Finds the addresses a local-only hotspot can be reached on and reports them together with its
 * credentials. Mode 0 runs on the owner's executor, where HotspotCallback starts it, and polls
 * connectivity up to ten times. Once it has candidates, it posts a mode 1 copy to the manager's
 * handler. Mode 1 answers the pending channel result only if the owner is still current.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.Set;

public final class AddressPoller implements Runnable {
    public final app.discovery.LocalHotspotTask owner;
    public final Set<String> addresses;
    public final String ssid;
    public final String password;
    public final int mode;

    /**
     * Mode 0 constructor. The mode 1 constructor below takes the same values with the address set
     * last.
     */
    public AddressPoller(app.discovery.LocalHotspotTask owner, Set<String> addresses, String ssid, String password) {
        this.mode = 0;
        this.owner = owner;
        this.addresses = addresses;
        this.ssid = ssid;
        this.password = password;
    }

    public AddressPoller(app.discovery.LocalHotspotTask owner, String ssid, String password, Set<String> addresses) {
        this.mode = 1;
        this.owner = owner;
        this.ssid = ssid;
        this.password = password;
        this.addresses = addresses;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0 -> {
                try {
                    var canceled = owner.cancelled;
                    var state = owner;
                    var accessAddresses = addresses;
                    var credentialSsid = ssid;
                    var credentialPassword = password;
                    var connectivityManager = state.manager.connectivityManager;
                    // Up to 10 attempts, with a 500 ms sleep after each empty one, so about five
                    // seconds of waiting before ADDRESS is reported.
                    for (int attempt = 0; attempt < 10; attempt++) {
                        connectivityManager = state.manager.connectivityManager;
                        // Cancellation is checked at the start of every attempt and ends the poll
                        // without any reply.
                        if (canceled.get()) {
                            return;
                        }
                        var mergedAddresses = new ArrayList<String>();
                        // Collects host addresses from the link properties of every network; a
                        // network with no properties contributes nothing.
                        for (var network : connectivityManager.getAllNetworks()) {
                            var properties = connectivityManager.getLinkProperties(network);
                            var networkAddresses = properties != null
                                    ? properties.getLinkAddresses()
                                    : null;
                            var address = networkAddresses != null ? networkAddresses : kotlin.collections.EmptyList.INSTANCE;
                            var validAddresses = new ArrayList<String>();
                            for (var item : address) {
                                 var linkAddress = ((android.net.LinkAddress) item).getAddress()
                                        .getHostAddress();
                                 if (linkAddress != null) {
                                     validAddresses.add(linkAddress);
                                 }
                            }
                            kotlin.collections.CollectionsKt.addAll(mergedAddresses, validAddresses);
                        }
                        // Candidates are derived from the local IPv4 addresses, the allowed set
                        // and the gathered link addresses through the set helpers. An empty result
                        // leads to another attempt.
                        var candidates = kotlin.collections.SetsKt.minus(kotlin.collections.SetsKt.minus(
                                LocalHotspotTask.getLocalIpv4Addresses(),
                                accessAddresses), kotlin.collections.CollectionsKt.toSet(mergedAddresses));
                        if (!candidates.isEmpty()) {
                            // The reservation map is built and sent on the handler thread, not on
                            // this worker.
                            state.manager.handler.post(new AddressPoller(
                                    state, credentialSsid, credentialPassword, candidates)
                            );
                            return;
                        }
                        Thread.sleep(500);
                    }
                    state.sendError("ADDRESS");
                } catch (Exception exception) {
                    if (!owner.cancelled.get()) {
                        owner.sendError("UNAVAILABLE");
                    }
                }
            }
            default -> {
                var reservation = kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                        new kotlin.Pair("ssid", ssid),
                        new kotlin.Pair("password", password),
                        new kotlin.Pair("addresses", kotlin.collections.CollectionsKt.toList(addresses))
                });
                // An owner that has been replaced sends nothing.
                if (owner.manager.isCurrent(owner)) {
                    var reply = owner.pendingResult;
                    // pendingResult is taken and cleared before replying, so the channel result is
                    // answered at most once.
                    owner.pendingResult = null;
                    if (reply != null) {
                        reply.success(reservation);
                    }
                }
            }
        }
    }
}
