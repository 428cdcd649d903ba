/*
 * Receives PCM callbacks from a WebRTC audio track and passes each buffer unchanged to the
 * recording renderer, but only while the owning session reports itself active. After the session
 * stops, a callback asks the session to retire instead.
 */
package app.mp4.recording;

import com.valsaza.webrtc.record.ReceivedRecordRenderer;

import java.nio.ByteBuffer;

import org.webrtc.AudioTrackSink;

/** Forwards upstream PCM data to the renderer while the owning session is active. */
public final class AudioSink implements AudioTrackSink {
    public final RecordingSession owner;
    public final ReceivedRecordRenderer renderer;

    public AudioSink(RecordingSession owner, ReceivedRecordRenderer renderer) {
        this.owner = owner;
        this.renderer = renderer;
    }

    @Override
    public final void onData(
            ByteBuffer audioData,
            int bitsPerSample,
            int sampleRate,
            int numberOfChannels,
            int numberOfFrames,
            long absoluteCaptureTimestampMs) {
        RecordingSession owner = this.owner;
        // Once the session is inactive, buffers are dropped, and retire(true) is requested only
        // while the session's retired flag is still false.
        if (!owner.isActive()) {
            if (!owner.retired.get()) owner.retire(true);
            return;
        }
        renderer.onData(
                audioData,
                bitsPerSample,
                sampleRate,
                numberOfChannels,
                numberOfFrames,
                absoluteCaptureTimestampMs);
    }
}
