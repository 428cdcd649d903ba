/*
 * Test setup, not a test: Robolectric's WifiManager (ShadowWifiManager) has no local-only hotspot; the framework's
 * startLocalOnlyHotspot registers with a Wi-Fi service that never answers, so the callback is never called. This
 * shadow keeps ShadowWifiManager and answers as a device's Wi-Fi service does, on the caller's handler: onStarted with
 * a reservation whose configuration holds the hotspot's SSID and passphrase, or onFailed with the reason a test sets.
 */
package app.discovery;

import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

@Implements(WifiManager.class)
public class LocalHotspotShadow extends ShadowWifiManager {
    public static final String SSID = "DIRECT-nonet-7f3a";
    public static final String PASSPHRASE = "hotspot-pass-1234";
    /** When 0 or more, the next requests fail with this reason (LocalOnlyHotspotCallback.ERROR_*). */
    public static int failure = -1;
    @RealObject private WifiManager wifi;

    @Implementation
    protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
        int reason = failure;
        if (reason >= 0) {
            handler.post(() -> callback.onFailed(reason));
            return;
        }
        SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid(SSID)
                .setPassphrase(PASSPHRASE, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
        WifiManager.LocalOnlyHotspotReservation reservation = wifi.new LocalOnlyHotspotReservation(config);
        handler.post(() -> callback.onStarted(reservation));
    }
}
