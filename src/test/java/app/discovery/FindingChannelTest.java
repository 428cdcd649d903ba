/*
 * Runs the finding channel (org.example.nonetchat/finding) from the program's start: MainActivity
 * from the manifest, discovery made eligible and its service running, then claim, state, the ring
 * (notification 890, its tone), searches and lost searches (notification 891 tagged by token), the
 * UWB permission and ranging calls on a device without a UWB radio, the revocation journal (a
 * search revoked from its notification leaves a marker file until Dart acknowledges it) and release.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import fr.talremex.nonetchat.AppHost;
import java.io.File;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every test here starts after FindingHost.start has claimed the channel, so each call through ok
 * or call already carries ACCOUNT and HOST, and PcmTrackShadow.lastWritten is null until a tone
 * writes samples.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealStatShadow.class, PcmTrackShadow.class})
public class FindingChannelTest extends FindingHost {
    @Test
    public void ringIsClaimedShownSoundedFencedClosedAndReleased() throws Exception {
        // state is asked before any ring exists, so both flags must already be true straight after
        // the claim.
        Map<String, Object> state = ok("state");
        assertEquals(true, state.get("ready"));
        assertEquals(true, state.get("revocationStoreReady"));
        // The ring is token "T" repeated 24 times, key "cd" repeated to 64 characters and revision
        // 7; each later ring call passes this same array so the channel matches it to the prepared
        // ring.
        Object[] ring = finding("T", "cd", 7);
        // The answer must report prepared before notification 890, which has no tag, is looked up
        // in the next line.
        assertEquals(true, ok("prepareRing", concat(ring, "title", "Phone", "body", "Ringing", "stop", "Stop", "revoke", "Revoke")).get("prepared"));
        Notification shown = posted(890, null);
        assertEquals("Ringing", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The revoke text is the second action, at index 1.
        assertEquals("Revoke", shown.actions[1].title.toString());
        // 120000 and 1000 are the only maximum and ramp the channel accepts, as the refusal test
        // below shows.
        assertEquals(true, ok("soundRing", concat(ring, "maximumMs", 120000, "rampMs", 1000)).get("started"));
        // The muted tone loop: 44100 samples, a decaying 2 kHz click then silence.
        assertEquals(44100, PcmTrackShadow.lastWritten.length);
        // Index 1 lies in the click, so its sample is above 1000; index 40000 lies in the silence
        // after it and must be exactly 0.
        assertTrue(PcmTrackShadow.lastWritten[1] > 1000 && PcmTrackShadow.lastWritten[40000] == 0);
        // The ring is fenced (retired) first; closeRing then takes attempt 1.
        assertEquals(true, ok("fenceRing", ring).get("retired"));
        assertEquals(true, ok("closeRing", concat(ring, "attempt", 1)).get("closed"));
        // Once closed, the ring's notification 890 must be gone.
        assertNull(posted(890, null));
        // release ends the claim taken in FindingHost.start.
        assertEquals(true, ok("release").get("closed"));
    }

    @Test
    public void claimedCallsRefuseForeignOrOutOfRangeArguments() throws Exception {
        // Version 2 is refused with the message of Kotlin's require.
        assertEquals("Failed requirement.", call("claim", "version", 2).errorMessage);
        // Only the claimed account and host are served.
        assertEquals("Check failed.", host.call(CHANNEL, "state",
                java.util.Map.of("account", "cd".repeat(32), "host", HOST)).errorMessage);
        // Same ring fields as the first test, so any refusal below comes from the new arguments.
        Object[] ring = finding("T", "cd", 7);
        Object[] texts = {"title", "Phone", "body", "Ringing", "stop", "Stop", "revoke", "Revoke"};
        // The revision must fit in 32 unsigned bits.
        assertEquals("Failed requirement.", call("prepareRing", concat(concat(ring, texts), "revision", 4294967296L)).errorMessage);
        // With the revision back in range the ring prepares, so the next two refusals come from
        // soundRing's own checks.
        ok("prepareRing", concat(ring, texts));
        // Only the fixed 120 s maximum and 1 s ramp are accepted.
        assertEquals("Failed requirement.", call("soundRing", concat(ring, "maximumMs", 120000, "rampMs", 500)).errorMessage);
        // Token "X" differs from the prepared "T", so the ring is foreign even with the same key
        // and revision.
        assertEquals("Foreign finding ring", call("soundRing", concat(finding("X", "cd", 7), "maximumMs", 120000, "rampMs", 1000)).errorMessage);
    }

    @Test
    public void searchAndLostAreShownRenewedAndClosed() throws Exception {
        // The deadline is on the elapsed-realtime clock, 15 s ahead, while remainingMs below says
        // 10 s.
        long deadline = SystemClock.elapsedRealtime() + 15_000;
        Object[] search = finding("S", "ef", 3);
        // The lost search carries only purpose, token and id: no grant, key or revision.
        Object[] lost = {"purpose", "lost", "token", "L".repeat(24), "id", "M".repeat(24)};
        Object[] texts = {"title", "Keys", "body", "Searching", "stop", "Stop", "revoke", "Revoke", "sequence", 1, "remainingMs", 10_000, "deadlineMs", deadline};
        assertEquals(true, ok("prepareSearch", concat(search, texts)).get("prepared"));
        // Searches share id 891 and are told apart by their token as tag; this one shows both stop
        // and revoke.
        assertEquals(2, posted(891, "S".repeat(24)).actions.length);
        assertEquals(true, ok("prepareLost", concat(lost, texts)).get("prepared"));
        // A lost search shows no revoke action.
        assertEquals(1, posted(891, "L".repeat(24)).actions.length);
        // renewLost answers the sequence it now holds: 2 after renewing with sequence 2.
        assertEquals(2L, ((Number) ok("renewLost", concat(lost, "sequence", 2, "remainingMs", 5000, "deadlineMs", deadline)).get("sequence")).longValue());
        assertEquals(true, ok("fenceSearch", search).get("retired"));
        // fenceSearch must come first; closeSearch then takes attempt 1.
        assertEquals(true, ok("closeSearch", concat(search, "attempt", 1)).get("closed"));
        assertEquals(true, ok("closeLost", concat(lost, "attempt", 1)).get("closed"));
        // After closeSearch the notification tagged with the "S" token is gone.
        assertNull(posted(891, "S".repeat(24)));
    }

    @Test
    public void screenAndBlockStateEventsEndSearchesOnlyWhenFindingCannotNotify() throws Exception {
        // Both events run the same steps, each with a search of its own.
        String[] events = {Intent.ACTION_SCREEN_ON, NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED};
        for (int i = 0; i < events.length; i++) {
            // i = 0 gives token "E" and i = 1 gives "F", so each pass has its own notification
            // tag.
            String token = "EF".substring(i, i + 1);
            ok("prepareSearch", concat(finding(token, "ef", 3), "title", "Keys", "body", "Searching", "stop", "Stop", "revoke", "Revoke",
                    "sequence", 1, "remainingMs", 10_000, "deadlineMs", SystemClock.elapsedRealtime() + 15_000));
            host.app().sendBroadcast(new Intent(events[i]));
            // pump lets the broadcast be handled before the notification is checked.
            AppHost.pump();
            // While notifications are enabled, the event leaves the search shown.
            assertNotNull(posted(891, token.repeat(24)));
            // Blocked notifications make the search stale: the next event ends it.
            shadowOf(manager()).setNotificationsEnabled(false);
            host.app().sendBroadcast(new Intent(events[i]));
            AppHost.pump();
            assertNull(posted(891, token.repeat(24)));
            assertEquals(token.repeat(24), lastToDart("searchEnded").get("token"));
            // Enabled again so the second pass starts as the first did.
            shadowOf(manager()).setNotificationsEnabled(true);
        }
    }

    @Test
    public void uwbPermissionIsRequestedFencedAndClosed() throws Exception {
        // The permission calls are bound only by this token, with no ring fields.
        Object[] binding = {"permissionToken", "P".repeat(24)};
        Map<String, Object> requested = ok("requestUwbPermission", binding);
        assertEquals(true, requested.get("requested"));
        // No UWB radio here: the permission is never granted.
        assertEquals(false, requested.get("granted"));
        // Fenced first, then closed with attempt 1, as for rings and searches.
        assertEquals(true, ok("fenceUwbPermission", binding).get("retired"));
        assertEquals(true, ok("closeUwbPermission", concat(binding, "attempt", 1)).get("closed"));
    }

    @Test
    public void uwbRangingIsRefusedWithoutARadio() throws Exception {
        // The first configure gives revision 1; with uwbHardware false, canUwb is false even
        // though UWB is enabled.
        Map<String, Object> configured = ok("configureUwb", "enabled", true);
        assertEquals(true, configured.get("uwbEnabled"));
        assertEquals(1L, ((Number) configured.get("uwbRevision")).longValue());
        assertEquals(false, configured.get("uwbHardware"));
        assertEquals(false, configured.get("canUwb"));
        // optionRevision 1 equals the uwbRevision just returned.
        Object[] uwb = concat(finding("U", "cd", 7), "optionRevision", 1, "role", "seeker");
        // The device lacks FEATURE_UWB, so isUwbSupported() fails the session check.
        assertEquals("Check failed.", call("prepareUwb", uwb).errorMessage);
        // With prepareUwb refused, start and renew are answered as for a foreign participant.
        assertEquals("Foreign UWB participant", call("startUwb", uwb).errorMessage);
        assertEquals("Foreign UWB participant", call("renewUwb", uwb).errorMessage);
        // Fence and close still succeed for the unprepared participant.
        assertEquals(true, ok("fenceUwb", uwb).get("retired"));
        assertEquals(true, ok("closeUwb", concat(uwb, "attempt", 1)).get("closed"));
    }

    @Test
    public void revokedSearchStaysJournaledUntilAcknowledged() throws Exception {
        Object[] search = finding("R", "ef", 3);
        ok("prepareSearch", concat(search, "title", "Keys", "body", "Searching", "stop", "Stop", "revoke", "Revoke",
                "sequence", 1, "remainingMs", 10_000, "deadlineMs", SystemClock.elapsedRealtime() + 15_000));
        // The marker sits under the account's journal folder and names key, grant and the revision
        // as eight digits (3 becomes 00000003).
        File marker = new File(host.app().getNoBackupFilesDir(),
                "finding_revocations_v1/" + ACCOUNT + "/r1." + "ef".repeat(32) + "." + "G".repeat(24) + ".00000003");
        // actions[1] is the search's revoke action; sending its PendingIntent revokes as a tap
        // would.
        posted(891, "R".repeat(24)).actions[1].actionIntent.send();
        // The journal writes off the main thread: wait up to 5 s.
        for (int i = 0; i < 100 && !marker.isFile(); i++) {
            AppHost.waitFor(50);
        }
        assertTrue(marker.isFile());
        // Dart is sent the pending list, holding the one revocation just journaled.
        assertEquals(1, ((List<?>) lastToDart("revocations").get("pendingRevocations")).size());
        // retryRevocations answers observed while the marker still exists.
        assertEquals(true, ok("retryRevocations").get("observed"));
        // The ack names the marker's key, grant and revision; the file is then removed off the
        // main thread, so the loop below waits up to 5 s again.
        ok("ackRevocation", "key", "ef".repeat(32), "grant", "G".repeat(24), "revision", 3);
        for (int i = 0; i < 100 && marker.exists(); i++) {
            AppHost.waitFor(50);
        }
        assertFalse(marker.exists());
        // Once the marker is gone, the last list sent to Dart is empty.
        assertEquals(0, ((List<?>) lastToDart("revocations").get("pendingRevocations")).size());
    }
}
