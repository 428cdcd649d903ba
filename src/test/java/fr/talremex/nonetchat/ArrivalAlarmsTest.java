/*
 * Runs the arrival check-in alarms from the program's start: the discovery channel's arrivalSchedule,
 * arrivalRemaining, arrivalCancel and journeyReconcile (job 4) over the alarm store and AlarmManager, and
 * ArrivalAlarmReceiver (job 35) posting the check-in notification when ARRIVAL_DUE comes for the stored revision.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;



import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ArrivalAlarmsTest {
    private static final String DISCOVERY = "com.example.nonetchat/discovery";
    private static final String KEY = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
    private static final String OTHER = "fedcba9876543210fedcba9876543210fedcba9876543210fedcba9876543210";

    /**
     * JUnit builds a new instance for each test, so each test gets its own host object, while
     * AppHost.reset() clears static state that all tests share.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // Resetting before start as well as in tearDown means each test begins from a cleared
        // static state.
        AppHost.reset();
        host.start();
        // Granted so the check-in notification can be posted, as Android 13 and later require
        // before an app may post.
        shadowOf(host.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Robolectric has no boot count (-1), with which a deadline keeps its saved time instead of counting down.
        Settings.Global.putInt(host.app().getContentResolver(), Settings.Global.BOOT_COUNT, 3);
    }

    /** Leaves no engine or WorkManager behind for the next class's start. */
    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /**
     * Sends one call on the discovery channel with the parsed JSON; callers read the reply's kind,
     * result or errorCode.
     */
    private MethodReply call(String method, String json) throws Exception {
        return host.call(DISCOVERY, method, AppHost.json(json));
    }

    /**
     * The JSON is built by concatenation, so extra must begin with a comma (as at 113) and the key
     * must hold no quotes.
     */
    private MethodReply schedule(String key, int revision, long remainingMs, String extra) throws Exception {
        return call("arrivalSchedule", "{\"key\": \"" + key + "\", \"revision\": " + revision + ", \"remainingMs\": "
                + remainingMs + ", \"title\": \"Arrived?\", \"body\": \"Check in\", \"channelName\": \"Journeys\","
                + " \"channelDescription\": \"Arrival check-ins\"" + extra + "}");
    }

    /**
     * The result alone: a Number of milliseconds left, or null when no countdown exists for that
     * key and revision.
     */
    private Object remaining(String key, int revision) throws Exception {
        return call("arrivalRemaining", "{\"key\": \"" + key + "\", \"revision\": " + revision + "}").result;
    }

    /**
     * Polls up to 200 times with 10 ms waits, about two seconds, because the receiver may post
     * after broadcast returns. On timeout it returns null, so a test expecting nothing (156) waits
     * the full time.
     */
    private StatusBarNotification posted(String tag, int id) throws InterruptedException {
        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 200; i++) {
            for (StatusBarNotification n : manager.getActiveNotifications()) {
                if (tag.equals(n.getTag()) && n.getId() == id) {
                    return n;
                }
            }
            AppHost.waitFor(10);
        }
        return null;
    }

    @Test
    public void scheduleArmsAWakeUpAndCountsDownUntilCancelled() throws Exception {
        // Read before scheduling. The exact trigger check at 95 holds only because the clock does
        // not move between this read and the call.
        long now = android.os.SystemClock.elapsedRealtime();
        assertEquals(Boolean.TRUE, schedule(KEY, 1, 60_000L, "").result);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) host.app().getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // Type and trigger are joined into one string so a failure shows both. For example, with
        // now at 100, ELAPSED_REALTIME_WAKEUP (2) gives "2@60100".
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP + "@" + (now + 60_000L), alarm.getType() + "@" + alarm.getTriggerAtMs());
        // The intent held inside the alarm's PendingIntent, which is what the receiver will get.
        Intent due = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("fr.talremex.nonetchat.ARRIVAL_DUE", due.getAction());
        assertEquals(ArrivalAlarmReceiver.class.getName(), due.getComponent().getClassName());
        assertEquals(1, due.getIntExtra("revision", -1));

        // 60 000 scheduled minus 15 000 advanced leaves the 45 000 asserted below.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        assertEquals(45_000, ((Number) remaining(KEY, 1)).intValue());
        // Another revision has no countdown.
        assertNull(remaining(KEY, 2));

        // Cancel names only the key, so every revision's countdown and the armed alarm go.
        assertEquals(MethodReply.Kind.SUCCESS, call("arrivalCancel", "{\"key\": \"" + KEY + "\"}").kind);
        assertNull(remaining(KEY, 1));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void journeyReconcileCancelsTheOwnersJourneysButTheKeptOne() throws Exception {
        // Both entries are tagged with owner alice, which is what journeyReconcile matches on.
        String presentation = ", \"presentation\": {\"owner\": \"alice\", \"context\": {\"scope\": \"journey\"}}";
        schedule(KEY, 1, 60_000L, presentation);
        schedule(OTHER, 1, 60_000L, presentation);
        // Alice's journeys other than OTHER are cancelled, so KEY loses its countdown.
        call("journeyReconcile", "{\"owner\": \"alice\", \"keep\": \"" + OTHER + "\"}");
        assertNull(remaining(KEY, 1));
        assertEquals(60_000, ((Number) remaining(OTHER, 1)).intValue());
        // Bob owns nothing, so OTHER stays. The clock has not moved in this test, so it still
        // reads the full 60 000.
        call("journeyReconcile", "{\"owner\": \"bob\"}");
        assertEquals(60_000, ((Number) remaining(OTHER, 1)).intValue());
    }

    @Test
    public void malformedScheduleAnswersUnavailable() throws Exception {
        // The key must be 64 lowercase hex characters (a journey hash): "trip-1", as the start script sends, fails
        // the store's check and the channel answers its generic error.
        MethodReply reply = schedule("trip-1", 1, 60_000L, "");
        assertEquals("UNAVAILABLE", reply.errorCode);
        assertEquals("Device controls unavailable", reply.errorMessage);
        // remainingMs above 24 h 15 min is refused the same way.
        assertEquals("UNAVAILABLE", schedule(KEY, 1, 87_300_001L, "").errorCode);
    }

    @Test
    public void dueAlarmPostsTheCheckInNotification() throws Exception {
        schedule(KEY, 2, 60_000L, "");
        // The full 60 s elapses, so the entry has no time left when the broadcast arrives.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        // Broadcasts the due intent directly instead of firing the shadow alarm, carrying the key
        // and revision that the receiver checks.
        host.broadcast(new Intent("fr.talremex.nonetchat.ARRIVAL_DUE").putExtra("key", KEY).putExtra("revision", 2));
        // The notification is tagged with the key and uses id 1.
        StatusBarNotification n = posted(KEY, 1);
        assertNotNull(n);
        Notification notification = n.getNotification();
        // The channel id is fixed, unlike the channelName "Journeys" sent with the schedule.
        assertEquals("arrival_check_in", notification.getChannelId());
        assertEquals("Arrived?", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Check in", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Once emitted the entry has no time left.
        assertEquals(0, ((Number) remaining(KEY, 2)).intValue());
    }

    @Test
    public void dueAlarmOfAnotherRevisionOrWithTimeLeftPostsNothing() throws Exception {
        schedule(KEY, 2, 60_000L, "");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // Revision 1 does not match the stored revision 2, so the receiver ignores it.
        host.broadcast(new Intent("fr.talremex.nonetchat.ARRIVAL_DUE").putExtra("key", KEY).putExtra("revision", 1));
        // Time still left: the alarm is armed again for the rest instead of notifying.
        host.broadcast(new Intent("fr.talremex.nonetchat.ARRIVAL_DUE").putExtra("key", KEY).putExtra("revision", 2));
        // Null only after the full polling wait described at 75.
        assertNull(posted(KEY, 1));
        // 60 000 minus 30 000 leaves 30 000; neither broadcast consumed the remaining time.
        assertEquals(30_000, ((Number) remaining(KEY, 2)).intValue());
    }
}
