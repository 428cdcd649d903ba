/*
 * Handles the outcome of a local-only hotspot request for its LocalHotspotTask. Every callback
 * path counts down closeLatch once. A started hotspot is either closed, because its owner was
 * superseded, or has its credentials passed to an AddressPoller; invalid credentials, a stop or a
 * failure report UNAVAILABLE.
 */
package app.discovery;

import android.net.wifi.WifiManager;
import android.os.Build;

public final class HotspotCallback extends WifiManager.LocalOnlyHotspotCallback {
    public final LocalHotspotTask owner;
    public final java.util.Set<String> allowedAddresses;

    public HotspotCallback(app.discovery.LocalHotspotTask owner, java.util.Set<String> allowedAddresses) {
        this.owner = owner;
        this.allowedAddresses = allowedAddresses;
    }

    @Override
    public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
        // Stored first, so the reservation stays reachable from the owner even if closing it below
        // fails.
        owner.reservation = reservation;
        if (!owner.manager.isCurrent(owner)) {
            try {
                reservation.close();
                owner.reservation = null;
            } catch (Exception exception) {
                // On a failed close, reservation keeps pointing at the open reservation and
                // closeFailed records it.
                owner.closeFailed = true;
            } finally {
                owner.closeLatch.countDown();
            }
            return;
        }
        owner.closeLatch.countDown();
        String ssid;
        // SoftApConfiguration is used from API 30; older releases fall back to WifiConfiguration,
        // which may be null and then yields no credentials.
        if (Build.VERSION.SDK_INT >= 30) {
            ssid = reservation.getSoftApConfiguration().getSsid();
        } else {
            var config = reservation.getWifiConfiguration();
            ssid = config != null ? config.SSID : null;
        }
        String password;
        if (Build.VERSION.SDK_INT >= 30) {
            password = reservation.getSoftApConfiguration().getPassphrase();
        } else {
            var config = reservation.getWifiConfiguration();
            password = config != null ? config.preSharedKey : null;
        }
        if (ssid != null
                && password != null
                && DeviceCapabilities.isValidCredentials(ssid, password)) {
            // Ownership is checked again right before polling is handed to the executor.
            if (!owner.manager.isCurrent(owner)) {
                return;
            }
            owner.executor.execute(new AddressPoller(owner, allowedAddresses, ssid, password));
        } else {
            owner.sendError("UNAVAILABLE");
        }
    }

    @Override
    public void onStopped() {
        owner.closeLatch.countDown();
        // The latch is released before the error is sent.
        owner.sendError("UNAVAILABLE");
    }

    @Override
    public void onFailed(int reason) {
        owner.closeLatch.countDown();
        owner.sendError("UNAVAILABLE");
    }
}
