/*
 * Runs the chat notifications with inline actions from the program's start: the notification_actions channel
 * (job 7: configure, post, pending, complete, deferred, purge) over NotificationController and its action store, and
 * NotificationActionReceiver (job 37) taking a notification button's broadcast with its RemoteInput reply and telling
 * Dart, or, while the app is closed, starting DiscoveryService, whose new engine then asks Dart for the pending action.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import app.discovery.EngineManager;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Each test starts the app, grants notification permission and configures the owner as "alice"
 * before it posts anything.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest {
    /**
     * The channel on which Dart both calls these methods and receives notificationAction and
     * pending.
     */
    private static final String ACTIONS = "com.example.nonetchat/notification_actions";
    /**
     * The post's owner "alice" matches the configured owner. The labels become the button titles
     * and the pending text, and the "On my way" choice becomes the reply's suggested answer.
     */
    private static final String POST = "{\"owner\": \"alice\", \"id\": 7, \"tag\": \"nonet:chat-1\", \"channel\": \"chats\","
            + " \"title\": \"Bob\", \"body\": \"Are you there?\", \"now\": 1000000, \"context\": {\"version\": 1,"
            + " \"issuedAt\": 1000000, \"owner\": \"alice\", \"scope\": \"contact\", \"target\": \"bob\", \"reference\": \"m1\","
            + " \"choices\": {\"On my way\": 1}}, \"labels\": {\"reply\": \"Reply\", \"read\": \"Mark read\", \"pending\": \"Sending\"}}";

    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        host.start();
        // Notification permission is granted so that a post can show.
        Shadows.shadowOf(host.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Posting needs the discovery eligibility that Dart records first.
        DiscoveryChannelTest.call(host, "eligibility", "{\"eligible\": true}");
        // Only posts whose owner is "alice" are shown, as the test at 299 shows.
        call("configure", "{\"owner\": \"alice\"}");
    }

    /** Leaves no engine or WorkManager behind for the next class's start. */
    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private MethodReply call(String method, String json) throws Exception {
        return host.call(ACTIONS, method, json == null ? null : AppHost.json(json));
    }

    /**
     * Finds the notification by the POST's tag and id. It returns null once none is active, which
     * the purge and other-owner checks use.
     */
    private StatusBarNotification chat() {
        NotificationManager manager = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification n : manager.getActiveNotifications()) {
            if ("nonet:chat-1".equals(n.getTag()) && n.getId() == 7) {
                return n;
            }
        }
        return null;
    }

    private static String text(StatusBarNotification n) {
        // Assumes the notification has text; every caller looks up a chat that was just posted or
        // updated.
        return n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void postShowsTheChatWithReplyAndReadActions() throws Exception {
        assertEquals(Boolean.TRUE, call("post", POST).result);
        StatusBarNotification n = chat();
        assertNotNull(n);
        Notification notification = n.getNotification();
        assertEquals("chats", notification.getChannelId());
        assertEquals("Bob", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("alice", notification.extras.getString("nonet_owner"));
        // The action token is set on the notification, and the reply at 330 must carry this same
        // token.
        assertNotNull(notification.extras.getString("nonet_action_token"));
        // Exactly two buttons: reply, then mark read.
        assertEquals(2, notification.actions.length);
        assertEquals("Reply", notification.actions[0].title.toString());
        assertEquals("nonet_reply", notification.actions[0].getRemoteInputs()[0].getResultKey());
        assertEquals("On my way", notification.actions[0].getRemoteInputs()[0].getChoices()[0].toString());
        assertEquals("Mark read", notification.actions[1].title.toString());
        // Nothing tapped yet: no pending action.
        assertEquals(List.of(), call("pending", "{\"now\": 1000000}").result);

        // Purge, with no arguments, clears the posted chat.
        call("purge", null);
        assertNull(chat());
    }

    @Test
    public void uiReadyAsksDartForPendingActions() throws Exception {
        DiscoveryChannelTest.call(host, "ready", "{\"success\": true}");
        // Gives the ready handling time to send its pending request to Dart before the messages
        // are scanned.
        AppHost.waitFor(20);
        boolean asked = false;
        for (DartExecutor.Message message : host.dart().sentToDart()) {
            asked |= message.channel.equals(ACTIONS) && message.methodCall().method.equals("pending");
        }
        assertTrue(asked);
    }

    @Test
    public void postForAnotherOwnerShowsNothing() throws Exception {
        // Only the top-level owner, the one directly before "id", is replaced; the context's owner
        // stays "alice". The post still answers TRUE but shows nothing.
        assertEquals(Boolean.TRUE, call("post", POST.replace("\"owner\": \"alice\", \"id\"", "\"owner\": \"bob\", \"id\"")).result);
        assertNull(chat());
        // A tag outside "nonet:" fails the post's check: error 9.
        assertEquals(MethodReply.Kind.ERROR, call("post", POST.replace("nonet:chat-1", "chat-1")).kind);
    }

    /** Presses the chat's reply button with the text typed in its RemoteInput. */
    private void pressReply() throws Exception {
        Notification.Action reply = chat().getNotification().actions[0];
        Intent fillIn = new Intent();
        Bundle input = new Bundle();
        // The leading and trailing spaces are trimmed on the way to Dart, which receives "On my
        // way" at 332.
        input.putCharSequence("nonet_reply", "  On my way ");
        // Puts the typed text into the fill-in intent as RemoteInput results, under the reply
        // button's result key.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, input);
        // Sending the button's PendingIntent with the fill-in intent merges the typed text in, and
        // the broadcast reaches the receiver.
        reply.actionIntent.send(host.app(), 0, fillIn);
    }

    @Test
    public void replyButtonIsAcceptedAndSentToDartThenCompleted() throws Exception {
        call("post", POST);
        pressReply();
        Map<?, ?> sent = null;
        // Polls for up to 200 rounds of 10 ms, about 2 seconds, for the notificationAction
        // message, keeping the last match.
        for (int i = 0; i < 200 && sent == null; i++) {
            AppHost.waitFor(10);
            for (DartExecutor.Message message : host.dart().sentToDart()) {
                if (message.channel.equals(ACTIONS) && message.methodCall().method.equals("notificationAction")) {
                    sent = (Map<?, ?>) message.methodCall().arguments;
                }
            }
        }
        assertNotNull(sent);
        String token = chat().getNotification().extras.getString("nonet_action_token");
        assertEquals(token, sent.get("token"));
        assertEquals("reply", sent.get("kind"));
        assertEquals("On my way", sent.get("input"));
        // The post's context comes back with the action, so Dart learns the reply is for "bob".
        assertEquals("bob", ((Map<?, ?>) sent.get("context")).get("target"));
        // The notification shows the pending label, without its buttons.
        assertEquals("Sending", text(chat()));
        assertNull(chat().getNotification().actions);

        // The pressed action stays pending until complete is called; deferred only changes the
        // text shown.
        List<?> pending = (List<?>) call("pending", "{\"now\": 1000000}").result;
        assertEquals(1, pending.size());
        assertEquals(token, ((Map<?, ?>) pending.get(0)).get("token"));
        call("deferred", "{\"token\": \"" + token + "\", \"feedback\": \"Queued\"}");
        assertEquals("Queued", text(chat()));
        call("complete", "{\"token\": \"" + token + "\", \"feedback\": \"Delivered\"}");
        assertEquals("Delivered", text(chat()));
        // After complete, the same query at the same time finds nothing pending.
        assertEquals(List.of(), call("pending", "{\"now\": 1000000}").result);
    }

    @Test
    public void replyWhileTheAppIsClosedStartsTheServiceWhoseEngineAsksDartForPending() throws Exception {
        // The Bluetooth permissions let the discovery configure start its service.
        Shadows.shadowOf(host.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        DiscoveryChannelTest.call(host, "configure", "{\"enabled\": true, \"relay\": false}");
        call("post", POST);
        String token = chat().getNotification().extras.getString("nonet_action_token");
        // The user leaves the app: its activity and then its engine end, and the process is in the background.
        host.activity().pause().stop().destroy();
        // The engine is destroyed as well, so no Dart side is left to hear the button.
        EngineManager.engine.destroy();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.app().getPackageName(),
                android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The process is reported as cached, so the receiver sees the app as closed.
        Shadows.shadowOf((ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        // Drains the starts recorded so far, so the next started service found is the one the
        // reply causes.
        while (Shadows.shadowOf(host.app()).getNextStartedService() != null) {
            // The service that configure started belongs to the earlier run.
        }

        pressReply();
        Intent started = null;
        // Polls for up to about 2 seconds for the service start that the reply causes.
        for (int i = 0; i < 200 && started == null; i++) {
            AppHost.waitFor(10);
            started = Shadows.shadowOf(host.app()).getNextStartedService();
        }
        assertNotNull(started);
        assertEquals(DiscoveryService.class.getName(), started.getComponent().getClassName());
        // The system creates the service, which starts a new engine; its Dart side, once ready, is asked for pending.
        host.service(DiscoveryService.class, started);
        // Read after the service is created, so this is the new engine's executor, not the
        // destroyed one's.
        DartExecutor dart = EngineManager.engine.getDartExecutor();
        // The new Dart side reports ready on the discovery channel, which is what causes the
        // pending request.
        dart.callFromDart("com.example.nonetchat/discovery", "ready", AppHost.json("{\"success\": true}"), 10_000L, AppHost::pump);
        AppHost.waitFor(20);
        boolean asked = false;
        for (DartExecutor.Message message : dart.sentToDart()) {
            asked |= message.channel.equals(ACTIONS) && message.methodCall().method.equals("pending");
        }
        assertTrue(asked);
        // The pending list on the new engine still holds the token posted before the close, so the
        // pressed action outlives the engine that posted it.
        List<?> pending = (List<?>) dart.callFromDart(ACTIONS, "pending", AppHost.json("{\"now\": 1000000}"), 10_000L, AppHost::pump).result;
        assertEquals(token, ((Map<?, ?>) pending.get(0)).get("token"));
    }
}
