/*
 * Runs UWB ranging on the finding channel (org.example.nonetchat/finding) from the program's start
 * on a device with a UWB radio (the runner's "uwb on": FEATURE_UWB and Play services) that grants
 * UWB_RANGING: a search holds the engine, configureUwb arms ranging, a seeker's prepareUwb gets the
 * radio's address and channel, startUwb ranges with the peer and a reading reaches Dart as
 * uwbReading; closeUwb stops the radio's ranging (stopRanging, its suspension awaited) and answers.
 * A target's session under a search shows its preciseBody on the search's notification until closeUwb.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.os.Bundle;
import android.os.SystemClock;
import com.google.android.gms.nearby.uwb.UwbRadio;
import fr.talremex.nonetchat.AppHost;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealStatShadow.class, PcmTrackShadow.class, PlayServicesShadow.class},
        instrumentedPackages = "com.google.android.gms.common")
public class FindingUwbClientTest extends FindingHost {
    @Test
    public void uwbRangingReportsReadingsAndClosingStopsTheRadio() throws Exception {
        long deadline = searchWithUwbArmed();
        Object[] uwb = concat(finding("U", "cd", 7), "optionRevision", 1, "role", "seeker");
        assertEquals(true, ok("prepareUwb", concat(uwb, "sequence", 1, "remainingMs", 10_000, "deadlineMs", deadline)).get("prepared"));
        assertEquals(true, ok("startUwb", concat(uwb, "peerAddress", new byte[] {0x12, 0x34})).get("started"));
        AppHost.waitFor(50);
        assertEquals(1, UwbRadio.measure(2.5, null, null));
        int sent = host.dart().sentToDart().size();
        for (int i = 0; i < 500 && !uwbReadingSince(sent); i++) {
            AppHost.waitFor(10);
        }
        assertEquals(2.5, lastToDart("uwbReading").get("distanceMeters"));
        // Closing releases the ranging job: the radio stops ranging, its suspension ends the release, close answers.
        assertEquals(true, ok("closeUwb", concat(uwb, "attempt", 1)).get("closed"));
        assertEquals(0, UwbRadio.measure(1.0, null, null));
    }

    @Test
    public void aTargetsPreciseNoticeShowsOnItsSearchWhileItsSessionRuns() throws Exception {
        long deadline = searchWithUwbArmed();
        Object[] uwb = concat(finding("T", "ef", 3), "optionRevision", 1, "role", "target", "parentToken", "S".repeat(24));
        assertEquals(true, ok("prepareUwb", concat(uwb, "sequence", 1, "remainingMs", 10_000, "deadlineMs", deadline,
                "peerAddress", new byte[] {0x12, 0x34}, "sessionKey", new byte[16], "channel", 9, "preamble", 10,
                "preciseBody", "Precise finding is on")).get("prepared"));
        assertEquals(true, ok("startUwb", uwb).get("started"));
        Bundle shown = posted(891, "S".repeat(24)).extras;
        assertEquals("Precise finding is on", shown.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("T".repeat(24), shown.getString("findingUwbToken"));
        assertEquals(true, ok("closeUwb", concat(uwb, "attempt", 1)).get("closed"));
        shown = posted(891, "S".repeat(24)).extras;
        assertEquals("Searching", shown.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(shown.getString("findingUwbToken"));
    }

    /**
     * The device's radio on, UWB_RANGING granted and UWB armed, then search S (the UWB session's starter requires
     * the plugin to hold the engine, which a search takes); returns the deadline for the UWB calls.
     */
    private long searchWithUwbArmed() throws Exception {
        host.step("uwb on");
        Shadows.shadowOf(host.app()).grantPermissions("android.permission.UWB_RANGING");
        assertEquals(true, ok("configureUwb", "enabled", true).get("canUwb"));
        long deadline = SystemClock.elapsedRealtime() + 15_000;
        ok("prepareSearch", concat(finding("S", "ef", 3), "title", "Keys", "body", "Searching", "stop", "Stop",
                "revoke", "Revoke", "sequence", 1, "remainingMs", 10_000, "deadlineMs", deadline));
        return deadline;
    }

    private boolean uwbReadingSince(int sent) {
        List<DartExecutor.Message> messages = host.dart().sentToDart();
        for (int i = sent; i < messages.size(); i++) {
            if (messages.get(i).channel.equals(CHANNEL) && messages.get(i).methodCall().method.equals("uwbReading")) {
                return true;
            }
        }
        return false;
    }
}
