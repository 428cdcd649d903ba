/*
 * Runs the finding channel's navigation, point capture and feedback from the program's start: with
 * the activity focused, GPS present and location granted, a location that Android's LocationManager
 * delivers reaches Dart as navigationFix (and answers a point capture with its fix), and closing the
 * navigation that outlives its ring lets the engine go; with a ring
 * shown, a feedback update plays its pulse as a tone through an AudioTrack.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import fr.talremex.nonetchat.AppHost;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * Every test starts from one setup: the activity gets window focus, the package manager reports
 * GPS, fine location is granted, the GPS provider is enabled and a ring is prepared, so the plugin
 * holds the engine before any sensor call. Tests then send channel calls through the inherited ok
 * and callWhile helpers and read Dart-bound messages with lastToDart. The shared RING arguments
 * and the 15 s deadline are reused by each call, so close and fence calls name the same finding
 * that was prepared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealStatShadow.class, PcmTrackShadow.class})
public class FindingSensorsTest extends FindingHost {
    // Each test appends its own keys to this base list with concat; the navigationFix check
    // expects its token as 24 copies of N.
    private static final Object[] RING = finding("N", "cd", 7);
    // Measured on the elapsedRealtime clock, 15 s past setup, and sent as deadlineMs.
    private long deadline;

    @Before
    public void focusAndLocate() throws Exception {
        Activity activity = FindingPlugin.activeInstance.getFeedback().activity;
        ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        shadowOf(host.app().getPackageManager()).setSystemFeature("android.hardware.location.gps", true);
        shadowOf(host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Runs the work these changes posted before the ring is prepared.
        AppHost.pump();
        deadline = SystemClock.elapsedRealtime() + 15_000;
        // A ring holds the engine for the plugin while the sensors run.
        ok("prepareRing", concat(RING, "title", "Phone", "body", "Ringing", "stop", "Stop", "revoke", "Revoke"));
    }

    @Test
    public void locationReachesDartAsNavigationFix() throws Exception {
        // Kept whole so closeNavigation can reuse the same sequence and deadline.
        Object[] ring = concat(RING, "sequence", 1, "remainingMs", 10_000, "deadlineMs", deadline);
        assertEquals(true, ok("prepareNavigation", ring).get("prepared"));
        deliver(48.8566, 2.3522);
        // Gives the delivered location 100 ms to travel to Dart.
        AppHost.waitFor(100);
        Map<String, Object> fix = lastToDart("navigationFix");
        assertEquals("N".repeat(24), fix.get("token"));
        @SuppressWarnings("unchecked")
        Map<String, Object> position = (Map<String, Object>) fix.get("fix");
        // Degrees are scaled by 10^7: 48.8566 gives 488566000.
        assertEquals(488566000L, ((Number) position.get("latitudeE7")).longValue());
        assertEquals(23522000L, ((Number) position.get("longitudeE7")).longValue());
        // With the ring closed first, navigation is the last holder: closing it lets the engine go.
        assertEquals(true, ok("fenceRing", RING).get("retired"));
        assertEquals(true, ok("closeRing", concat(RING, "attempt", 1)).get("closed"));
        // The ring is gone, yet the plugin still owns the engine because navigation holds it.
        assertEquals(FindingPlugin.activeInstance, EngineManager.engineState.owner);
        assertEquals(true, ok("closeNavigation", concat(ring, "attempt", 1)).get("closed"));
        assertNull(EngineManager.engineState.owner);
    }

    @Test
    public void pointCaptureAnswersWithTheFix() throws Exception {
        Object[] point = {"purpose", "localPoint", "token", "P".repeat(24), "id", "Q".repeat(24),
                "sequence", 1, "remainingMs", 10_000, "deadlineMs", deadline};
        // A one-element array lets the lambda remember that the fix went out, so it is delivered
        // on the first pass only; later passes just pump while capturePoint waits.
        boolean[] sent = {false};
        MethodReply reply = callWhile("capturePoint", () -> {
            if (!sent[0]) {
                sent[0] = true;
                deliver(45.5, -73.25);
            }
            AppHost.pump();
        }, point);
        // The reply's text is the failure message, so an error reply shows why it failed.
        assertEquals(reply.toString(), MethodReply.Kind.SUCCESS, reply.kind);
        @SuppressWarnings("unchecked")
        Map<String, Object> position = (Map<String, Object>) ((Map<String, Object>) reply.result).get("fix");
        // -73.25 scaled by 10^7 gives -732500000.
        assertEquals(-732500000L, ((Number) position.get("longitudeE7")).longValue());
    }

    @Test
    public void feedbackUpdatePlaysItsPulse() throws Exception {
        Object[] feedback = concat(RING, "sound", true, "haptic", false);
        // With remainingMs 0, preparing must not write any tone yet, which the next line checks.
        assertEquals(true, ok("prepareFeedback", concat(feedback, "sequence", 1, "remainingMs", 0)).get("prepared"));
        assertNull(PcmTrackShadow.lastWritten);
        // Sequence 2 with band 1 and 5 s left; the reply echoes the sequence.
        Map<String, Object> updated = ok("updateFeedback", concat(feedback, "sequence", 2, "band", 1, "remainingMs", 5000,
                "deadlineMs", SystemClock.elapsedRealtime() + 5000));
        assertEquals(2L, ((Number) updated.get("sequence")).longValue());
        AppHost.waitFor(200);
        short[] tone = PcmTrackShadow.lastWritten;
        // More than 1000 samples with a nonzero second sample means an actual tone was written,
        // not silence.
        assertTrue(tone != null && tone.length > 1000 && tone[1] != 0);
        assertEquals(true, ok("fenceFeedback", feedback).get("retired"));
        assertEquals(true, ok("closeFeedback", concat(feedback, "attempt", 1)).get("closed"));
    }

    private LocationManager locations() {
        return (LocationManager) host.app().getSystemService(Context.LOCATION_SERVICE);
    }

    private void deliver(double latitude, double longitude) {
        // Pumping after the fix lets the location callbacks run on the main looper.
        host.fix(latitude, longitude);
        AppHost.pump();
    }
}
