/*
 * Runs UWB ranging on the finding channel (org.example.nonetchat/finding) from the program's start
 * on a device that declares FEATURE_UWB, grants UWB_RANGING and has Play services, but no Nearby
 * UWB service: a search holds the engine, configureUwb arms ranging, and prepareUwb's UWB client
 * Task fails with ApiException API_UNAVAILABLE, so the handshake fails and the session is ended.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealStatShadow.class, PcmTrackShadow.class, FindingUwbClientTest.PlayServicesShadow.class},
        instrumentedPackages = "com.google.android.gms.common")
public class FindingUwbClientTest extends FindingHost {
    /** Play services are present (Robolectric's package manager has none); only Nearby's UWB service is not. */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServicesShadow {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minimumVersion) {
            return 0;
        }
    }

    @Test
    public void uwbRangingFailsWhenTheNearbyClientIsUnavailable() throws Exception {
        Shadows.shadowOf(host.app().getPackageManager()).setSystemFeature("android.hardware.uwb", true);
        Shadows.shadowOf(host.app()).grantPermissions("android.permission.UWB_RANGING");
        Map<String, Object> configured = ok("configureUwb", "enabled", true);
        assertEquals(true, configured.get("uwbHardware"));
        // Feature, permission, eligibility and Play services all pass: the device counts as UWB-capable.
        assertEquals(true, configured.get("canUwb"));
        // The UWB session's starter requires the plugin to hold the engine, which a search takes.
        long deadline = SystemClock.elapsedRealtime() + 15_000;
        ok("prepareSearch", concat(finding("S", "ef", 3), "title", "Keys", "body", "Searching", "stop", "Stop",
                "revoke", "Revoke", "sequence", 1, "remainingMs", 10_000, "deadlineMs", deadline));
        Object[] uwb = concat(finding("U", "cd", 7), "optionRevision", 1, "role", "seeker");
        MethodReply prepared = call("prepareUwb", concat(uwb, "sequence", 1, "remainingMs", 10_000, "deadlineMs", deadline));
        // The controller client's isAvailable() Task fails with API_UNAVAILABLE: the handshake fails.
        assertEquals(MethodReply.Kind.ERROR, prepared.kind);
        assertEquals("UNAVAILABLE", prepared.errorCode);
        assertEquals("UWB preparation unavailable", prepared.errorMessage);
        // The failed preparation ended the session, so there is nothing to start.
        assertEquals("Foreign UWB participant", call("startUwb", concat(uwb, "peerAddress", new byte[] {1, 2})).errorMessage);
        assertEquals(true, ok("closeUwb", concat(uwb, "attempt", 1)).get("closed"));
    }
}
