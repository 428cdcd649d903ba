/*
 * Test setup, not a test: Robolectric's ConnectivityManager (ShadowConnectivityManager) registers a network request
 * but keeps nothing of what was asked, and no network ever answers it. This shadow keeps ShadowConnectivityManager and
 * each request with its callback, so that the runner can bring up the network that the app asked for as the system
 * does (onAvailable, its capabilities, its link properties, on the main thread) and take it away (onLost); a network
 * in range answers each request of its kind as soon as it is made.
 */
package app.discovery;

import android.net.ConnectivityManager.NetworkCallback;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowConnectivityManager;

@Implements(ConnectivityManager.class)
public class NetworkRequestShadow extends ShadowConnectivityManager {
    /** A network and what it offers: the requests whose specifier is of its kind take it. */
    public record Offer(Class<?> kind, Network network, NetworkCapabilities capabilities, LinkProperties links) {
    }

    private static final Map<NetworkCallback, NetworkRequest> requests = new LinkedHashMap<>();
    private static final Map<NetworkCallback, Network> answered = new LinkedHashMap<>();
    private static final List<Offer> inRange = new ArrayList<>();

    @Implementation
    @Override
    protected void requestNetwork(NetworkRequest request, NetworkCallback callback) {
        super.requestNetwork(request, callback);
        requested(request, callback);
    }

    @Implementation
    @Override
    protected void requestNetwork(NetworkRequest request, NetworkCallback callback, int timeoutMs) {
        super.requestNetwork(request, callback, timeoutMs);
        requested(request, callback);
    }

    private void requested(NetworkRequest request, NetworkCallback callback) {
        requests.put(callback, request);
        inRange.forEach(this::answer);
    }

    /** The specifier of the last request of that kind that the app made, or null. */
    public static <T> T asked(Class<T> kind) {
        T last = null;
        for (NetworkRequest request : requests.values()) {
            last = kind.isInstance(request.getNetworkSpecifier()) ? kind.cast(request.getNetworkSpecifier()) : last;
        }
        return last;
    }

    /** Brings the network up for each request of its kind that waits; inRange, also for those made later. */
    public void offer(Offer offer, boolean stays) {
        if (stays) {
            inRange.add(offer);
        }
        answer(offer);
    }

    private void answer(Offer offer) {
        for (Map.Entry<NetworkCallback, NetworkRequest> request : requests.entrySet()) {
            NetworkCallback callback = request.getKey();
            if (getNetworkCallbacks().contains(callback) && !answered.containsKey(callback)
                    && offer.kind().isInstance(request.getValue().getNetworkSpecifier())) {
                answered.put(callback, offer.network());
                setLinkProperties(offer.network(), offer.links());
                new Handler(Looper.getMainLooper()).post(() -> {
                    callback.onAvailable(offer.network());
                    callback.onCapabilitiesChanged(offer.network(), offer.capabilities());
                    callback.onLinkPropertiesChanged(offer.network(), offer.links());
                });
            }
        }
    }

    /** The network goes: out of range, and onLost to each callback that it answered. */
    public void lose(Network network) {
        inRange.removeIf(offer -> offer.network().equals(network));
        answered.forEach((callback, given) -> {
            if (given.equals(network) && getNetworkCallbacks().contains(callback)) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onLost(network));
            }
        });
    }

    @Resetter
    public static void reset() {
        ShadowConnectivityManager.reset();
        requests.clear();
        answered.clear();
        inRange.clear();
    }
}
