/*
 * Starts the program (MainActivity from the manifest) and calls the fr.example.nonetchat/monitor_recordings
 * channel as Dart does (MonitorRecordingsPlugin): the recording (FeedbackManager), preview and inspect
 * (RecordingController) handlers' capabilities and the legacy ones, then the checks that refuse a call
 * whose binding is missing or malformed, and the legacy inspectAudio's version check and validation.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;



import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorRecordingsChannelTest {
    private static final String CHANNEL = "fr.example.nonetchat/monitor_recordings";
    private final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        host.start();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private MethodReply call(String method, String json) throws Exception {
        return host.call(CHANNEL, method, json == null ? null : AppHost.json(json));
    }

    @Test
    public void handlersAnswerTheirCapabilities() throws Exception {
        assertEquals("success 4", call("nonetAndroidRecordingCapabilities", null).toString());
        assertEquals("success 3", call("nonetAndroidPreviewCapabilities", null).toString());
        assertEquals("success 3", call("nonetAndroidInspectCapabilities", null).toString());
        assertEquals("success 1", call("capabilities", null).toString());
    }

    @Test
    public void missingOrMalformedBindingsAreRefused() throws Exception {
        assertEquals("error UNAVAILABLE Original local recording unavailable", call("nonetAndroidRecordingState", null).toString());
        assertEquals("error UNAVAILABLE Original local recording unavailable", call("nonetAndroidRecordingStart", "{\"fileId\": 1}").toString());
        assertEquals("error UNAVAILABLE Original local recording preview unavailable", call("nonetAndroidPreviewOpen", "{\"fileId\": 1}").toString());
        assertEquals("error INVALID_RECORDING Original closed recording unavailable", call("nonetAndroidInspectMedia", "{\"fileId\": 1}").toString());
        assertEquals("error INVALID_RECORDING Local recording unavailable", call("inspectAudio", "{\"version\": 2, \"id\": \"rec-1\", \"path\": \"rec-1.m4a\"}").toString());
        // Version 1 with no such file under the app's files: FileReadTask cannot validate it.
        assertEquals("error INVALID_RECORDING Local recording could not be validated",
                call("inspectAudio", "{\"version\": 1, \"id\": \"rec-1\", \"path\": \"recordings/rec-1.m4a\"}").toString());
    }
}
