/*
 * Starts the program as AppHost does (MainActivity from the manifest) and drives the jobs of the
 * com.example.nonetchat/discovery channel from the stand-in's Dart side: the runtime's wake, UI and
 * sleep calls (job 1), background discovery and relay mode (job 2), the local reset and secret
 * erasure (job 3), the notification throttle and attention (job 5), window identity and screenshot
 * protection (job 6).
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryChannelTest {
    /**
     * Messages to Dart are filtered by this channel name, so calls the app makes on other channels
     * never show up in sent.
     */
    private static final String CHANNEL = "com.example.nonetchat/discovery";
    private final AppHost host = new AppHost();

    /**
     * Goes through the static overload so DiscoveryComponentsTest can drive the same channel with
     * its own AppHost.
     */
    private MethodReply call(String method, String json) throws Exception {
        return call(host, method, json);
    }

    private List<String> sent(String method) {
        return sent(host, method);
    }

    @Before
    public void start() throws Exception {
        // Resetting before the start as well as after it means this class does not depend on what
        // an earlier class left running.
        AppHost.reset();
        host.start();
    }

    /** Leaves no engine or WorkManager behind for the next class that starts the program. */
    @After
    public void end() throws Exception {
        AppHost.reset();
    }

    @Test
    public void runtimeIsWokenShownAndPutToSleepOnceTheUiLeaves() throws Exception {
        // With a null method, sent lists every call on the channel in the order the app made it,
        // so this checks the whole start-up sequence, not just its members.
        assertEquals(List.of("uiAttached", "wakeRuntime", "radiosChanged"), sent(null));
        // get(1) indexes all messages sent to Dart on any channel, so this expects the second one
        // to be the wake call carrying showUi true.
        assertEquals(Map.of("showUi", true), host.dart().sentToDart().get(1).methodCall().arguments);
        // A successful ready answers with a null result, and the app then calls showUi once.
        assertNull(call("ready", "{\"success\": true}").result);
        assertEquals(List.of("showUi"), sent("showUi"));
        assertEquals(true, status(call("state", null)).get("uiAttached"));
        host.activity().pause().stop().destroy();
        assertEquals(List.of("uiDetached"), sent("uiDetached"));
        // The sleep call is delayed: it is absent right after the UI leaves, and only appears once
        // idleFor has moved the main looper's clock 5 seconds forward.
        assertEquals(List.of(), sent("sleepRuntime"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("sleepRuntime"), sent("sleepRuntime"));
    }

    @Test
    public void backgroundDiscoveryStartsTheServiceAndRelayNeedsTheCurrentStopRevision() throws Exception {
        assertNull(call("eligibility", "{\"eligible\": true}").result);
        // No Bluetooth permission yet: the scan is not started, but the service is.
        assertEquals(false, call("configure", "{\"enabled\": true, \"serviceTitle\": \"Nearby\"}").result);
        Intent started = shadowOf(host.app()).getNextStartedService();
        assertEquals(DiscoveryService.class.getName(), started.getComponent().getClassName());
        Map<String, Object> state = status(call("state", null));
        assertEquals(true, state.get("enabled"));
        // The revision comes from the live state, so the relay calls below pass exactly the value
        // the app expects.
        long revision = ((Number) state.get("relayStopRevision")).longValue();
        // Even with the current revision, relay is refused with UNAVAILABLE while the Bluetooth
        // grants are missing.
        assertEquals("UNAVAILABLE", call("relayMode", "{\"enabled\": true, \"stopRevision\": " + revision + "}").errorCode);
        shadowOf(host.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE);
        // Once granted, a stale revision (here one below the current) is rejected with CANCELLED
        // before relay is turned on.
        assertEquals("CANCELLED", call("relayMode", "{\"enabled\": true, \"stopRevision\": " + (revision - 1) + "}").errorCode);
        assertEquals(true, status(call("relayMode", "{\"enabled\": true, \"stopRevision\": " + revision + "}")).get("relayEnabled"));
        assertEquals(List.of("relayChanged"), sent("relayChanged"));
        // Disallowing background both turns relay off and bumps the stop revision by one, e.g. 5
        // becomes 6, which is checked two lines down.
        Map<String, Object> off = status(call("backgroundAllowed", "{\"enabled\": false}"));
        assertEquals(false, off.get("backgroundAllowed"));
        assertEquals(false, off.get("relayEnabled"));
        assertEquals(revision + 1, ((Number) off.get("relayStopRevision")).longValue());
        // The same service that configure started is the one stopped here.
        assertEquals(DiscoveryService.class.getName(), shadowOf(host.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsScreensOpenFromTheActivityAndPlayServicesAreMissing() throws Exception {
        assertNull(call("wifiSettings", null).result);
        assertEquals("android.settings.panel.action.WIFI", shadowOf(host.app()).getNextStartedActivity().getAction());
        assertNull(call("batterySettings", null).result);
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS", shadowOf(host.app()).getNextStartedActivity().getAction());
        // No BLUETOOTH_CONNECT grant: the enable prompt is refused before any activity starts.
        assertEquals("PERMISSION", call("enableBluetooth", null).errorCode);
        // Robolectric has no Play services package installed: SERVICE_MISSING, so false.
        assertEquals(false, call("googlePlayServices", null).result);
    }

    @Test
    public void resetWipesDiscoveryStateButKeepsTheStopRevision() throws Exception {
        call("eligibility", "{\"eligible\": true}");
        call("configure", "{\"enabled\": true, \"serviceTitle\": \"Nearby\"}");
        call("relayMode", "{\"enabled\": false}");
        SharedPreferences prefs = host.app().getSharedPreferences("nonet_discovery", 0);
        assertEquals("Nearby", prefs.getString("serviceTitle", null));
        // Read after relayMode false, so the +2 below counts only what the reset itself adds, e.g.
        // 4 becomes 6.
        long revision = prefs.getLong("relayStopRevision", 0);
        assertTrue(call("resetLocalData", null).kind == MethodReply.Kind.SUCCESS);
        assertNull(prefs.getString("serviceTitle", null));
        // The default is true, so getting false proves the reset stored an explicit false, not
        // just removed the key.
        assertFalse(prefs.getBoolean("eligible", true));
        assertEquals(revision + 2, prefs.getLong("relayStopRevision", 0));
        // Ineligible now counts as secured: the secure-storage file is cleared and read back empty.
        SharedPreferences secrets = host.app().getSharedPreferences("FlutterSecureStorage", 0);
        // commit writes synchronously, so the secret is on disk before the erasure call looks at
        // the file.
        secrets.edit().putString("key", "secret").commit();
        assertNull(call("confirmLocalSecretErasure", null).result);
        assertTrue(secrets.getAll().isEmpty());
        call("eligibility", "{\"eligible\": true}");
        // After eligibility is set again, erasure is refused with UNAVAILABLE instead of clearing
        // anything.
        assertEquals("UNAVAILABLE", call("confirmLocalSecretErasure", null).errorCode);
    }

    @Test
    public void notificationClaimHoldsForItsWindowUntilForgotten() throws Exception {
        // The first claim for an id succeeds and a repeat inside its 10-minute window fails; other
        // ids are counted separately, and forgetting an id frees it at once.
        assertEquals(true, call("claimNotification", "{\"id\": \"peer-7\", \"minutes\": 10}").result);
        assertEquals(false, call("claimNotification", "{\"id\": \"peer-7\", \"minutes\": 10}").result);
        assertEquals(true, call("claimNotification", "{\"id\": \"peer-8\", \"minutes\": 10}").result);
        assertNull(call("forgetNotification", "{\"id\": \"peer-7\"}").result);
        assertEquals(true, call("claimNotification", "{\"id\": \"peer-7\", \"minutes\": 10}").result);
        // The pattern does not match the one the sos channel plays, so nothing vibrates.
        assertEquals(false, host.call(CHANNEL, "attention",
                Map.of("kind", "sos", "channelId", "sos_received_channel_id", "pattern", new long[]{0L, 350L})).result);
    }

    @Test
    public void taskPreviewProtectionNeedsTheWindowIdentity() throws Exception {
        Object window = call("lockWindowIdentity", null).result;
        // The locked identity is the activity's sessionId, which protectTaskPreview then requires
        // as its window argument.
        assertEquals(((MainActivity) host.activity().get()).sessionId, window);
        // A window value that does not match the locked one is answered false, not as an error.
        assertEquals(false, call("protectTaskPreview", "{\"window\": \"another\", \"enabled\": true}").result);
        assertEquals(true, call("protectTaskPreview", "{\"window\": \"" + window + "\", \"enabled\": true}").result);
        // Leaving out enabled is an error (UNAVAILABLE), not a default.
        assertEquals("UNAVAILABLE", call("protectTaskPreview", "{\"window\": \"" + window + "\"}").errorCode);
        // SDK 35: window flags no longer keep screenshots out, so false.
        assertEquals(false, call("blocksLocalScreenshots", null).result);
    }

    static MethodReply call(AppHost host, String method, String json) throws Exception {
        // A null json sends null arguments; any other text is parsed by AppHost.json into the
        // call's argument object.
        return host.call(CHANNEL, method, json == null ? null : AppHost.json(json));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> status(MethodReply reply) {
        // reply.toString() is the failure message, so an error reply shows its code instead of a
        // bare null.
        assertNotNull(reply.toString(), reply.result);
        // The cast is unchecked; a result that is not a map fails only when a caller reads from
        // it.
        return (Map<String, Object>) reply.result;
    }

    /** The methods the app called on the discovery channel, all or only those named method. */
    static List<String> sent(AppHost host, String method) {
        List<String> names = new ArrayList<>();
        // Walks every message sent to Dart in order, so the returned names keep the order of the
        // calls.
        for (DartExecutor.Message message : host.dart().sentToDart()) {
            // Both the channel and, when given, the method name must match; a null method keeps
            // every call on the channel.
            if (message.channel.equals(CHANNEL) && (method == null || method.equals(message.methodCall().method))) {
                names.add(message.methodCall().method);
            }
        }
        return names;
    }
}
