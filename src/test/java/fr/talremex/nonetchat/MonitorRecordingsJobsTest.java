/*
 * Starts the program (MainActivity from the manifest) and records received audio through the
 * fr.example.nonetchat/monitor_recordings channel as Dart does: a local_media listener turns its recording on,
 * a peer connection made on the WebRTC plugin's channel receives an audio track, nonetAndroidRecordingStart
 * (FeedbackManager) attaches the project's sink to it, the PCM that the track feeds is encoded and muxed into the
 * recording's MP4 and nonetAndroidRecordingStop finishes it (job 18); nonetAndroidInspectMedia reads it back
 * (job 20) and the preview calls open, play, seek and stop it in Media3's player (job 19).
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import io.flutter.embedding.engine.dart.DartExecutor.DartReply;
import io.flutter.embedding.engine.dart.DartExecutor.MethodReply;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class MonitorRecordingsJobsTest {
    private static final String CHANNEL = "fr.example.nonetchat/monitor_recordings";
    private static final String MEDIA = "org.example.nonetchat/local_media";
    private static final String WEBRTC = "FlutterWebRTC.Method";
    private static final String WEBRTC_EVENTS = "FlutterWebRTC/peerConnectionEvent";
    private static final String OWNER = "{\"token\": \"media-owner_000000000001\", \"account\": \"alice\"";
    static final String FILE_ID = "file-id-0000000000000001";
    // The SHA-256 of the media owner's account, "alice", which the recording's folder is named by.
    static final String ACCOUNT = "2bd806c97f0e00af1a1fc3328fa763a9269723c8db8fac4f93af71db186d6e90";
    private static final String KEY = "{\"version\": 4, \"recorderId\": 7, \"nonetToken\": \"nonet-token-000000000001\","
            + " \"fileId\": \"" + FILE_ID + "\", \"recordingKind\": \"audio\", \"localMediaToken\": \"media-owner_000000000001\","
            + " \"localMediaAccount\": \"alice\", \"localRecordingToken\": \"recording-token-00000001\"";
    // The file's budget, lock, account and binding, as the recording and the reads name them.
    private static final String FILE = ", \"fileBudget\": 1000000, \"fileLock\": 0, \"fileAccount\": \"" + ACCOUNT
            + "\", \"fileBinding\": \"" + "ab".repeat(32) + "\"";
    private final AppHost host = new AppHost();
    private File file;
    private Map<?, ?>[] replies;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        host.start();
        file = new File(host.app().getFilesDir(), "NoNetChatRecordings/" + ACCOUNT + "/" + FILE_ID + "/bob.m4a");
        replies = record(host, file);
    }

    @After
    public void tearDown() throws Exception {
        release(host);
    }

    /**
     * Records about half a second of the received audio that the WebRTC plugin's stand-in feeds into file, as Dart
     * does: a peer connection on the plugin's channel, its onTrack ids, then the recording's start and stop; answers
     * the start and stop replies.
     */
    static Map<?, ?>[] record(AppHost host, File file) throws Exception {
        call(host, "com.example.nonetchat/discovery", "eligibility", "{\"eligible\": true}");
        DartReply present = host.dart().deliverFromDart(MEDIA, StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall("present",
                AppHost.json(OWNER + ", \"role\": \"listener\", \"normalMode\": true, \"title\": \"Listening\","
                        + " \"body\": \"Bob listens\", \"stop\": \"Stop\", \"stopping\": \"Stopping\"}"))));
        host.service(LocalMediaService.class, shadowOf(host.app()).getNextStartedService());
        assertTrue(present.await(10_000L, AppHost::pump));
        call(host, MEDIA, "active", OWNER + "}");
        assertEquals(true, call(host, MEDIA, "recording", OWNER + ", \"recordingToken\": \"recording-token-00000001\", \"on\": true,"
                + " \"recordingKind\": \"audio\", \"body\": \"Recording Bob\"}").result);
        String peer = (String) ((Map<?, ?>) call(host, WEBRTC, "createPeerConnection", "{\"configuration\": {}, \"constraints\": {}}")
                .result).get("peerConnectionId");
        host.dart().listenFromDart(WEBRTC_EVENTS + peer, null, 10_000L, AppHost::pump);
        Map<?, ?> onTrack = (Map<?, ?>) host.dart().eventsFrom(WEBRTC_EVENTS + peer).get(0).result;
        Map<?, ?> started = (Map<?, ?>) call(host, CHANNEL, "nonetAndroidRecordingStart", KEY + FILE + ", \"path\": \"" + file
                + "\", \"peerConnectionId\": \"" + peer + "\", \"receiverId\": \"" + ((Map<?, ?>) onTrack.get("receiver")).get("receiverId")
                + "\", \"trackId\": \"" + ((Map<?, ?>) onTrack.get("track")).get("id") + "\"}").result;
        AppHost.waitFor(500);
        Map<?, ?> stopped = (Map<?, ?>) call(host, CHANNEL, "nonetAndroidRecordingStop", KEY + "}").result;
        assertEquals("success null", call(host, WEBRTC, "peerConnectionClose", "{\"peerConnectionId\": \"" + peer + "\"}").toString());
        return new Map<?, ?>[] {started, stopped};
    }

    static void release(AppHost host) throws Exception {
        // The media plugin keeps its static instance while an owner remains: the next start needs its own.
        call(host, MEDIA, "recording", OWNER + ", \"recordingToken\": \"recording-token-00000001\", \"on\": false}");
        call(host, MEDIA, "release", OWNER + "}");
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodecList.reset();
        AppHost.reset();
    }

    static MethodReply call(AppHost host, String channel, String method, String json) throws Exception {
        return host.dart().callFromDart(channel, method, AppHost.json(json), 10_000L,
                // The player's thread runs on the clock, which moves only as the main looper is idled.
                () -> ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS));
    }

    /** The file grant of the recording, as Dart hands it to the reads. */
    private String grant() throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return ", \"fileId\": \"" + FILE_ID + "\", \"path\": \"" + file + "\"" + FILE + ", \"bytes\": " + bytes.length
                + ", \"sha256\": \"" + AppHost.sha256(bytes) + "\"";
    }

    private Map<?, ?> inspect() throws Exception {
        return (Map<?, ?>) call(host, CHANNEL, "nonetAndroidInspectMedia", "{\"version\": 3, \"requestToken\":"
                + " \"inspect-token-0000000001\", \"recordingKind\": \"audio\"" + grant() + "}").result;
    }

    @Test
    public void receivedAudioIsRecorded() throws Exception {
        Map<?, ?> started = replies[0];
        Map<?, ?> stopped = replies[1];
        assertEquals(Arrays.asList(true, true, false, false, 0L), Arrays.asList(started.get("started"), started.get("active"),
                started.get("finalized"), started.get("failed"), started.get("bytes")));
        byte[] bytes = Files.readAllBytes(file.toPath());
        assertEquals(Arrays.asList(true, false, true, false, (long) bytes.length), Arrays.asList(stopped.get("finalized"),
                stopped.get("active"), stopped.get("released"), stopped.get("failed"), stopped.get("bytes")));
        assertEquals("ftyp", new String(bytes, 4, 4, StandardCharsets.US_ASCII));
    }

    @Test
    public void recordingIsInspected() throws Exception {
        Map<?, ?> inspected = inspect();
        // One AAC track of the 10 ms blocks that the track fed in about half a second.
        long durationUs = (Long) inspected.get("durationUs");
        assertTrue(durationUs >= 200_000L && durationUs % 10_000L == 0);
        assertEquals(Arrays.asList(false, "audio/mp4a-latm", 48_000, 1, 0L, 10_000L, durationUs - 10_000L,
                AppHost.sha256(Files.readAllBytes(file.toPath()))), Arrays.asList(inspected.get("failed"), inspected.get("codec"),
                inspected.get("sampleRate"), inspected.get("channels"), inspected.get("firstSampleUs"),
                inspected.get("secondSampleUs"), inspected.get("endSampleUs"), inspected.get("sha256")));
    }

    @Test
    public void recordingIsPreviewed() throws Exception {
        long durationUs = (Long) inspect().get("durationUs");
        String preview = "{\"version\": 1, \"playerToken\": \"player-token-00000000001\", \"durationMs\": " + durationUs / 1000
                + grant();
        Map<?, ?> open = (Map<?, ?>) call(host, CHANNEL, "nonetAndroidPreviewOpen", preview + "}").result;
        assertEquals(Arrays.asList(true, false, durationUs, durationUs, 0L), Arrays.asList(open.get("ready"), open.get("playing"),
                open.get("durationUs"), open.get("seekLimitUs"), open.get("positionUs")));
        assertEquals(true, ((Map<?, ?>) call(host, CHANNEL, "nonetAndroidPreviewPlay", preview + "}").result).get("playing"));
        assertEquals(true, ((Map<?, ?>) call(host, CHANNEL, "nonetAndroidPreviewState", preview + "}").result).get("playing"));
        // The fragments carry no index, so the player finds the item unseekable and seeks to its start.
        Map<?, ?> seek = (Map<?, ?>) call(host, CHANNEL, "nonetAndroidPreviewSeek", preview + ", \"positionUs\": 100000}").result;
        assertEquals(Arrays.asList(true, 0L), Arrays.asList(seek.get("ready"), seek.get("positionUs")));
        Map<?, ?> stop = (Map<?, ?>) call(host, CHANNEL, "nonetAndroidPreviewStop", preview + "}").result;
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(stop.get("released"), stop.get("ready"), stop.get("failed")));
    }
}
