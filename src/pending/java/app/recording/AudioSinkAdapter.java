/*
 * Passes WebRTC audio callbacks to the renderer for as long as the session allows recording.
 */
package app.recording;

import com.valsaza.webrtc.record.ReceivedRecordRenderer;

import java.nio.ByteBuffer;

import org.webrtc.AudioTrackSink;

public final class AudioSinkAdapter implements AudioTrackSink {
    public final RecordingSession owner;
    public final ReceivedRecordRenderer renderer;

    public AudioSinkAdapter(RecordingSession owner,
                            ReceivedRecordRenderer renderer) {
        this.owner = owner;
        this.renderer = renderer;
    }

    @Override
    public final void onData(ByteBuffer buffer, int bitsPerSample,
                             int sampleRate, int channels, int frames,
                             long timestamp) {
        // The first callback after mayRecord() turns false finishes the session with true. Later
        // callbacks see finished already set and drop their data.
        if (!owner.mayRecord()) {
            if (!owner.finished.get()) owner.finish(true);
            return;
        }
        renderer.onData(buffer, bitsPerSample, sampleRate,
                channels, frames, timestamp);
    }
}
