/*
 * Handles the result of a Wi-Fi Aware attach request made for one AwareLink. On success, if the
 * host still treats that link as its active transfer, it stores the session on the link and starts
 * publishing or subscribing, with discovery events going to an AwareDiscoveryCallback on the
 * host's handler. Every path releases attachDoneLatch, and every failure path also releases
 * sessionLatch and reports a reason, so threads waiting on the latches are never left blocked.
 */
package app.discovery;

import android.net.wifi.aware.AttachCallback;
import android.net.wifi.aware.PublishConfig;
import android.net.wifi.aware.SubscribeConfig;
import android.net.wifi.aware.WifiAwareSession;

import kotlin.jvm.internal.Intrinsics;

public final class AwareAttachCallback extends AttachCallback {
    public final AwareLink owner;

    public AwareAttachCallback(AwareLink awareLink) {
        this.owner = awareLink;
    }

    @Override // android.net.wifi.aware.AttachCallback
    public final void onAttachFailed() {
        // No session will arrive, so both latches are released before the failure is reported.
        this.owner.attachDoneLatch.countDown();
        this.owner.sessionLatch.countDown();
        this.owner.reportError("UNAVAILABLE");
    }

    @Override // android.net.wifi.aware.AttachCallback
    public final void onAttached(WifiAwareSession wifiAwareSession) {
        Intrinsics.checkNotNullParameter(wifiAwareSession, "value");
        try {
            try {
                // A link that is no longer active gets its new session closed at once; only
                // sessionLatch is released here, and the finally block releases attachDoneLatch.
                if (this.owner.host.isActiveTransfer(this.owner)) {
                    AwareLink awareLink = this.owner;
                    awareLink.awareSession = wifiAwareSession;
                    // From here on, a SecurityException is reported as PERMISSION and any other
                    // exception as UNAVAILABLE.
                    awareLink.host.checkNearbyPermission();
                    AwareDiscoveryCallback awareDiscoveryCallback = new AwareDiscoveryCallback(this.owner);
                    String serviceName = "nonet-v4-" + this.owner.serviceName;
                    // Both sides use the same prefixed name so they can match; only the publisher
                    // attaches the service name bytes as service-specific info.
                    if (this.owner.publisher) {
                        wifiAwareSession.publish(new PublishConfig.Builder().setServiceName(serviceName).setServiceSpecificInfo(this.owner.serviceNameBytes).build(), awareDiscoveryCallback, this.owner.host.handler);
                    } else {
                        wifiAwareSession.subscribe(new SubscribeConfig.Builder().setServiceName(serviceName).build(), awareDiscoveryCallback, this.owner.host.handler);
                    }
                } else {
                    wifiAwareSession.close();
                    this.owner.sessionLatch.countDown();
                }
            } catch (SecurityException e) {
                this.owner.sessionLatch.countDown();
                this.owner.reportError("PERMISSION");
            } catch (Exception e) {
                this.owner.sessionLatch.countDown();
                this.owner.reportError("UNAVAILABLE");
            }
        } finally {
            // Because this is in finally, attachDoneLatch is released even when publish or
            // subscribe succeeds, while sessionLatch stays up on that path.
            this.owner.attachDoneLatch.countDown();
        }
    }

    @Override // android.net.wifi.aware.AttachCallback
    public final void onAwareSessionTerminated() {
        this.owner.attachDoneLatch.countDown();
        this.owner.sessionLatch.countDown();
        this.owner.reportError("UNAVAILABLE");
    }
}
