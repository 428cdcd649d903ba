/*
 * The finding channel's tests start from here: the program's start (MainActivity from the
 * manifest), discovery made eligible with its service running, and the channel claimed for one
 * account and host; then calls through the stand-in's Dart side. Test setup, not a test.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import fr.talremex.nonetchat.AppHost;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;

/**
 * Subclasses supply the tests; each one runs between start and stop, with a fresh AppHost.
 */
abstract class FindingHost {
    /**
     * The finding channel is under org.example, while the discovery calls in start go to
     * com.example.
     */
    static final String CHANNEL = "org.example.nonetchat/finding";
    /**
     * 64 characters made of "ab"; HOST is "Host_-" four times, 24 characters.
     */
    static final String ACCOUNT = "ab".repeat(32);
    static final String HOST = "Host_-".repeat(4);
    AppHost host;

    @Before
    public void start() throws Exception {
        // Resetting before the new host is made keeps state from an earlier test out of this one.
        AppHost.reset();
        host = new AppHost();
        host.start();
        // Eligibility comes before configure, and the service is started after both, before the
        // claim.
        host.step("call com.example.nonetchat/discovery eligibility {\"eligible\": true}");
        host.step("call com.example.nonetchat/discovery configure {\"enabled\": true, \"relay\": false}");
        host.step("service fr.talremex.nonetchat.DiscoveryService");
        // Cleared so a tone check sees only this test's samples.
        PcmTrackShadow.lastWritten = null;
        assertEquals(true, ok("claim", "version", 1).get("claimed"));
    }

    /** Leaves no claim, ring or engine owner behind for the next test class. */
    @After
    public void stop() throws Exception {
        AppHost.reset();
    }

    /**
     * Tokens, id and grant are repeated to 24 characters and the key to 64.
     */
    static Object[] finding(String token, String key, int revision) {
        return new Object[] {"token", token.repeat(24), "id", "I".repeat(24), "grant", "G".repeat(24), "key", key.repeat(32), "revision", revision};
    }

    /**
     * Returns a new array: a's entries, then b's; a itself is left unchanged.
     */
    static Object[] concat(Object[] a, Object... b) {
        Object[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    MethodReply call(String method, Object... pairs) {
        return callWhile(method, AppHost::pump, pairs);
    }

    /** Calls from Dart; pump runs while the reply is awaited. */
    MethodReply callWhile(String method, Runnable pump, Object... pairs) {
        // ACCOUNT and HOST go in first, so a pair with the same name overrides them.
        Map<String, Object> args = AppHost.map("account", ACCOUNT, "host", HOST);
        args.putAll(AppHost.map(pairs));
        return host.dart().callFromDart(CHANNEL, method, args, 10_000, pump);
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> ok(String method, Object... pairs) {
        MethodReply reply = call(method, pairs);
        // The message carries the whole reply, so a failed call shows its error.
        assertEquals(method + ": " + reply, MethodReply.Kind.SUCCESS, reply.kind);
        return (Map<String, Object>) reply.result;
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> lastToDart(String method) {
        List<DartExecutor.Message> sent = host.dart().sentToDart();
        // Searching from the newest message back returns the latest call of that method.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).channel.equals(CHANNEL) && sent.get(i).methodCall().method.equals(method)) {
                return (Map<String, Object>) sent.get(i).methodCall().arguments;
            }
        }
        throw new AssertionError("no " + method + " to Dart");
    }

    NotificationManager manager() {
        return (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    Notification posted(int id, String tag) {
        for (StatusBarNotification shown : manager().getActiveNotifications()) {
            // Objects.equals lets a null tag match the untagged 888 and 890, and a token match the
            // tagged 891.
            if (shown.getId() == id && java.util.Objects.equals(shown.getTag(), tag)) {
                return shown.getNotification();
            }
        }
        // null when nothing matches, which tests use to check that a notification was removed.
        return null;
    }
}
