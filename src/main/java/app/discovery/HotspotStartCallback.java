/*
 * Receives the system's local-only hotspot events for one session. Each callback counts down the
 * session's ready latch, so a waiter is released whether the hotspot started, failed or stopped.
 * On start, the reservation is stored, and it is closed again if the session is no longer current.
 * Otherwise the SSID and passphrase are read, and if they pass validation the address search is
 * queued on the session's executor. Failure, stop and unusable credentials are reported as
 * UNAVAILABLE.
 */
package app.discovery;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class HotspotStartCallback extends WifiManager.LocalOnlyHotspotCallback {
    /**
     * Known local addresses, handed on to the search, which excludes them from the results.
     */
    public final Set addresses;
    public final LocalHotspotSession session;

    public HotspotStartCallback(LocalHotspotSession localHotspotSession, Set addresses) {
        this.session = localHotspotSession;
        this.addresses = addresses;
    }

    @Override // android.net.wifi.WifiManager.LocalOnlyHotspotCallback
    public final void onFailed(int i) {
        this.session.readyLatch.countDown();
        this.session.reportError("UNAVAILABLE");
    }

    @Override // android.net.wifi.WifiManager.LocalOnlyHotspotCallback
    public final void onStarted(WifiManager.LocalOnlyHotspotReservation localOnlyHotspotReservation) {
        String ssid;
        String passphrase;
        Intrinsics.checkNotNullParameter(localOnlyHotspotReservation, "value");
        LocalHotspotSession localHotspotSession = this.session;
        // It is stored first, so that if the close below throws, the reservation stays on the
        // session and release can close it later.
        localHotspotSession.reservation = localOnlyHotspotReservation;
        // A session that is no longer current has its new hotspot closed straight away; a close
        // failure marks the release as failed.
        if (!localHotspotSession.plugin.isCurrent(localHotspotSession)) {
            try {
                try {
                    localOnlyHotspotReservation.close();
                    LocalHotspotSession localHotspotSession2 = this.session;
                    localHotspotSession2.reservation = null;
                } catch (Exception e) {
                    this.session.releaseFailed = true;
                }
                return;
            } finally {
                // The finally block releases the latch whether or not close succeeded.
                this.session.readyLatch.countDown();
            }
        }
        this.session.readyLatch.countDown();
        // API 30 and above read from SoftApConfiguration; older levels use WifiConfiguration,
        // which may be null and then yields null values.
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            ssid = localOnlyHotspotReservation.getSoftApConfiguration().getSsid();
        } else {
            WifiConfiguration wifiConfiguration = localOnlyHotspotReservation.getWifiConfiguration();
            ssid = wifiConfiguration != null ? wifiConfiguration.SSID : null;
        }
        if (i >= 30) {
            passphrase = localOnlyHotspotReservation.getSoftApConfiguration().getPassphrase();
        } else {
            WifiConfiguration wifiConfiguration2 = localOnlyHotspotReservation.getWifiConfiguration();
            passphrase = wifiConfiguration2 != null ? wifiConfiguration2.preSharedKey : null;
        }
        // A missing or invalid SSID or passphrase is treated as an unusable hotspot.
        if (ssid != null && passphrase != null && ProxyRecordingUtils.isValidCredentials(ssid, passphrase)) {
            LocalHotspotSession localHotspotSession3 = this.session;
            Set set = this.addresses;
            // Currency is checked again before queueing, so no search runs for a session that
            // stopped being current.
            if (localHotspotSession3.plugin.isCurrent(localHotspotSession3)) {
                localHotspotSession3.executor.execute(new HotspotResultTask(localHotspotSession3, set, ssid, passphrase));
                return;
            }
            return;
        }
        this.session.reportError("UNAVAILABLE");
    }

    @Override // android.net.wifi.WifiManager.LocalOnlyHotspotCallback
    public final void onStopped() {
        this.session.readyLatch.countDown();
        this.session.reportError("UNAVAILABLE");
    }
}
