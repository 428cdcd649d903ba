/*
 * Test setup, not a test: Robolectric's Wi-Fi Aware manager (ShadowWifiAwareManager) starts a publish session but
 * keeps no hold of its callback, so no peer's message can reach it as it does on a device. This shadow keeps
 * ShadowWifiAwareManager and holds the last publish callback, for the test to deliver the peer's message to.
 */
package app.discovery;

import android.net.wifi.aware.DiscoverySessionCallback;
import android.net.wifi.aware.PublishConfig;
import android.net.wifi.aware.WifiAwareManager;
import android.os.Looper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiAwareManager;

@Implements(WifiAwareManager.class)
public class AwareDiscoveryShadow extends ShadowWifiAwareManager {
    public static DiscoverySessionCallback callback;

    @Implementation
    @Override
    protected void publish(int clientId, Looper looper, PublishConfig config, DiscoverySessionCallback callback) {
        AwareDiscoveryShadow.callback = callback;
        super.publish(clientId, looper, config, callback);
    }
}
