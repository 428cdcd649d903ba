/*
 * Handles the outcome of a Wi-Fi Aware attach request made for one AwareConnection, and turns a
 * successful attach into a publish or a subscribe discovery session. Every outcome counts down the
 * owner's attachedLatch. Failure paths also count down failLatch and post a failure code through
 * fail.
 */
package app.discovery;

import android.net.wifi.aware.AttachCallback;
import android.net.wifi.aware.PublishConfig;
import android.net.wifi.aware.SubscribeConfig;
import android.net.wifi.aware.WifiAwareSession;

import kotlin.jvm.internal.Intrinsics;

public final class WifiAwareAttachCallback extends AttachCallback {

    public final AwareConnection owner;

    public WifiAwareAttachCallback(AwareConnection awareConnection) {
        this.owner = awareConnection;
    }

    public final void onAttachFailed() {
        this.owner.attachedLatch.countDown();
        this.owner.failLatch.countDown();
        this.owner.fail("UNAVAILABLE");
    }

    public final void onAttached(WifiAwareSession wifiAwareSession) {
        Intrinsics.checkNotNullParameter(wifiAwareSession, "value");
        try {
            AwareConnection awareConnection = this.owner;
            // A connection that is no longer the controller's current link has its new session
            // closed and failLatch released, with no failure report.
            if (!awareConnection.plugin.isCurrentLink(awareConnection)) {
                wifiAwareSession.close();
                this.owner.failLatch.countDown();
            } else {
                this.owner.session = wifiAwareSession;
                AwareController awareController = this.owner.plugin;
                awareController.checkNearbyPermission();
                AwareConnection awareConnection2 = this.owner;
                AwareSessionCallback awareSessionCallback = new AwareSessionCallback(awareConnection2);
                // Both sides must build the same string, or publisher and subscriber never match.
                // For example, serviceName "chat" gives "nonet-v4-chat".
                String strConcat = "nonet-v4-".concat(this.owner.serviceName);
                if (this.owner.publisher) {
                    wifiAwareSession.publish(new PublishConfig.Builder().setServiceName(strConcat).setServiceSpecificInfo(this.owner.serviceNameBytes).build(), awareSessionCallback, this.owner.plugin.mainHandler);
                } else {
                    wifiAwareSession.subscribe(new SubscribeConfig.Builder().setServiceName(strConcat).build(), awareSessionCallback, this.owner.plugin.mainHandler);
                }
            }
        } catch (SecurityException unused) {
            this.owner.failLatch.countDown();
            this.owner.fail("PERMISSION");
        } catch (Exception unused2) {
            this.owner.failLatch.countDown();
            this.owner.fail("UNAVAILABLE");
        } finally {
            // Runs on every path, including both exception branches, so a thread waiting on
            // attachedLatch is always released once onAttached returns.
            this.owner.attachedLatch.countDown();
        }
    }

    public final void onAwareSessionTerminated() {
        this.owner.attachedLatch.countDown();
        this.owner.failLatch.countDown();
        this.owner.fail("UNAVAILABLE");
    }
}
