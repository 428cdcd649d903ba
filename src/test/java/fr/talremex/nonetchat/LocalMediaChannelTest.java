/*
 * Starts the program (MainActivity from the manifest) and drives the org.example.nonetchat/local_media
 * channel as Dart does (LocalMediaPlugin): present claims the media owner and starts LocalMediaService
 * with its token (job 32), the service confirms it in the foreground (id 889) and present answers;
 * state, active and release follow, and release stops the service; then the checks that refuse.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import app.discovery.LocalMediaPlugin;

import io.flutter.embedding.engine.dart.DartExecutor.DartReply;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaChannelTest {
    private static final String CHANNEL = "org.example.nonetchat/local_media";
    private static final String TOKEN = "media-owner_000000000001";
    private static final String OWNER = "{\"token\": \"" + TOKEN + "\", \"account\": \"alice\"";
    private static final String PRESENT = OWNER + ", \"role\": \"listener\", \"normalMode\": true, \"title\": \"Listening\","
            + " \"body\": \"Bob listens\", \"stop\": \"Stop\", \"stopping\": \"Stopping\"}";
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        // The plugin's static instance outlives an engine that a test ended while an owner remained;
        // present needs the new engine's plugin to be the instance.
        AppHost.reset();
        host.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private MethodReply call(String method, String json) throws Exception {
        return host.call(CHANNEL, method, AppHost.json(json));
    }

    private void eligible(boolean eligible) throws Exception {
        DiscoveryChannelTest.call(host, "eligibility", "{\"eligible\": " + eligible + "}");
    }

    @Test
    public void presentStartsTheServiceThatReleaseStops() throws Exception {
        eligible(true);
        DartReply present = host.dart().deliverFromDart(CHANNEL,
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("present", AppHost.json(PRESENT))));
        AppHost.pump();
        // present answers only once the service has confirmed the owner.
        assertFalse(present.isReplied());
        Intent started = shadowOf(host.app()).getNextStartedService();
        assertEquals("fr.talremex.nonetchat.START_LOCAL_MEDIA", started.getAction());
        assertEquals(TOKEN, started.getStringExtra("token"));
        LocalMediaService service = host.service(LocalMediaService.class, started);
        assertTrue(present.await(10_000L, AppHost::pump));
        assertEquals(true, StandardMethodCodec.INSTANCE.decodeEnvelope(present.bytes()));
        ShadowService shadow = shadowOf(service);
        assertEquals(889, shadow.getLastForegroundNotificationId());
        assertNotNull(shadow.getLastForegroundNotification());

        assertEquals("success true", call("state", OWNER + "}").toString());
        assertEquals("success true", call("active", OWNER + "}").toString());
        assertEquals("success null", call("release", OWNER + "}").toString());
        assertTrue(shadow.isStoppedBySelf());
        assertTrue(shadow.isForegroundStopped());
        assertEquals("No media owner", call("state", OWNER + "}").errorMessage);
    }

    @Test
    public void presentAndOwnerCallsAreChecked() throws Exception {
        // Not eligible for discovery: the media purpose is refused.
        assertEquals("Media purpose unavailable", call("present", PRESENT).errorMessage);
        eligible(true);
        assertEquals("Invalid media role", call("present", PRESENT.replace("listener", "speaker")).errorMessage);
        // A monitor needs RECORD_AUDIO, which the test has not granted.
        assertEquals("Check failed.", call("present", PRESENT.replace("listener", "monitor")).errorMessage);
        DartReply present = host.dart().deliverFromDart(CHANNEL,
                StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("present", AppHost.json(PRESENT))));
        host.service(LocalMediaService.class, shadowOf(host.app()).getNextStartedService());
        assertTrue(present.await(10_000L, AppHost::pump));
        // Another account, an unconfirmed active state and a listener's capture are refused.
        assertEquals("Check failed.", call("state", OWNER.replace("alice", "bob") + "}").errorMessage);
        assertEquals("Check failed.", call("capture", OWNER + "}").errorMessage);
        assertEquals("success true", call("active", OWNER + "}").toString());
        assertEquals("Check failed.", call("active", OWNER + "}").errorMessage);
        assertEquals("success 2", call("recordingCapabilities", "{}").toString());
        // The plugin keeps its static instance while an owner remains, even past the engine.
        call("release", OWNER + "}");
    }
}
