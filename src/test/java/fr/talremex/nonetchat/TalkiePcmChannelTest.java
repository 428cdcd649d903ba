/*
 * Starts the program (MainActivity from the manifest) and plays push-to-talk PCM through the
 * com.nonetchat/talkie_pcm channel as Dart does: startSession builds and plays a 16 kHz AudioTrack,
 * write answers the samples written, drain waits until the head position reaches them, and
 * finishSession releases the track; then the checks that answer errors to Dart.
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.media.AudioTrack;

import app.discovery.EngineManager;
import app.discovery.PlaybackSession;
import app.discovery.TalkiePcmPlugin;

import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;



import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkiePcmChannelTest {
    private static final String CHANNEL = "com.nonetchat/talkie_pcm";
    private static final String ID = "talkie-session_000000001";
    private final AppHost host = new AppHost();
    private TalkiePcmPlugin plugin;

    @Before
    public void setUp() throws Exception {
        host.start();
        plugin = EngineManager.activeHost;
    }

    /** Ends the program's retained engine and WorkManager, so that the next test starts afresh. */
    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    private MethodReply call(String method, Object... keyValues) {
        return host.call(CHANNEL, method, AppHost.map(keyValues));
    }

    /** The window manager's focus: AppHost gives it to the started activity, another window may take it. */
    private void focus(Activity activity, boolean focused) {
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(focused);
        AppHost.pump();
    }

    @Test
    public void sessionPlaysWritesDrainsAndFinishes() {
        focus(plugin.activity, true);
        assertEquals("success true", call("startSession", "sessionId", ID).toString());
        PlaybackSession session = plugin.session;
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, session.track.getPlayState());
        assertEquals(16000, session.track.getSampleRate());

        assertEquals("success 480", call("write", "sessionId", ID, "bytes", new byte[960]).toString());
        assertEquals(480L, session.threshold);
        assertEquals("success true", call("drain", "sessionId", ID).toString());

        assertEquals("success true", call("finishSession", "sessionId", ID).toString());
        assertNull(session.track);
        assertNull(plugin.session);
    }

    @Test
    public void callsThatCannotRunAnswerErrors() {
        // Without window focus isActivityResumed is false and the session is refused.
        focus(plugin.activity, false);
        assertEquals("error UNAVAILABLE null", call("startSession", "sessionId", ID).toString());
        assertNull(plugin.session);
        focus(plugin.activity, true);
        assertEquals("error INVALID null", call("startSession", "sessionId", "short-id").toString());
        assertEquals("success true", call("startSession", "sessionId", ID).toString());
        // A second session while one plays, an odd byte count, a write or drain for another id.
        assertEquals("error UNAVAILABLE null", call("startSession", "sessionId", "talkie-session_000000002").toString());
        assertEquals("error INVALID null", call("write", "sessionId", ID, "bytes", new byte[3]).toString());
        assertEquals("success 0", call("write", "sessionId", "talkie-session_000000002", "bytes", new byte[2]).toString());
        assertEquals("success false", call("drain", "sessionId", "talkie-session_000000002").toString());
    }
}
