/*
 * Test setup, not a test: Robolectric's Wi-Fi Aware manager (ShadowWifiAwareManager) answers only the first attach
 * of a run, with the session that a test sets (null until then, which a device never gives), and keeps no hold of a
 * discovery session's callback, so no peer's discovery or message can reach it as it does on a device. This shadow
 * keeps ShadowWifiAwareManager, answers every attach with a session of its own and every publish or subscribe with a
 * discovery session, as the Aware service does, and holds the last publish or subscribe callback for the peer.
 */
package app.discovery;

import android.net.wifi.aware.AttachCallback;
import android.net.wifi.aware.DiscoverySessionCallback;
import android.net.wifi.aware.PublishConfig;
import android.net.wifi.aware.SubscribeConfig;
import android.net.wifi.aware.WifiAwareManager;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiAwareManager;

@Implements(WifiAwareManager.class)
public class AwareDiscoveryShadow extends ShadowWifiAwareManager {
    public static DiscoverySessionCallback callback;
    private static int ids;
    @RealObject private WifiAwareManager manager;

    @Implementation
    @Override
    protected void attach(AttachCallback attached, Handler handler) {
        int clientId = ++ids;
        handler.post(() -> attached.onAttached(newWifiAwareSession(manager, new Binder(), clientId)));
    }

    @Implementation
    @Override
    protected void publish(int clientId, Looper looper, PublishConfig config, DiscoverySessionCallback callback) {
        AwareDiscoveryShadow.callback = callback;
        int sessionId = ++ids;
        new Handler(looper).post(() -> callback.onPublishStarted(newPublishDiscoverySession(manager, clientId, sessionId)));
    }

    @Implementation
    @Override
    protected void subscribe(int clientId, Looper looper, SubscribeConfig config, DiscoverySessionCallback callback) {
        AwareDiscoveryShadow.callback = callback;
        int sessionId = ++ids;
        new Handler(looper).post(() -> callback.onSubscribeStarted(newSubscribeDiscoverySession(manager, clientId, sessionId)));
    }
}
