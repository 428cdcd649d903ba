/*
 * Receives WebRTC audio and video as a sink and forwards both into a VideoFileRenderer. It shares
 * an encoded-packet budget with that renderer and owns the budget. The renderer and budget
 * together decide whether resources count as released, and release retires the budget only after
 * the renderer has let go of every encoded packet.
 */
package com.valsaza.webrtc.record;

import java.nio.ByteBuffer;
import java.util.function.LongSupplier;

import org.webrtc.AudioTrackSink;
import org.webrtc.EglBase;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

public final class ReceivedRecordRenderer
        implements AudioTrackSink, VideoSink {
    private final VideoFileRenderer renderer;
    private final RecordingCaptureBudget encoded =
            RecordingCaptureBudget.encoded();

    public ReceivedRecordRenderer() { renderer = new VideoFileRenderer(); }

    public ReceivedRecordRenderer(LongSupplier clock) {
        renderer = new VideoFileRenderer(clock);
    }

    public void initialize(
            RecordingMuxer muxer,
            EglBase.Context egl,
            boolean recordAudio) {
        // Passes the fixed arguments true and 0 along with the shared budget.
        renderer.initialize(muxer, egl, true,
                recordAudio, 0, encoded);
    }

    public void initialize(
            RecordingMuxer muxer,
            EglBase.Context egl,
            boolean recordAudio,
            Runnable selection) {
        // The other initialize form, which hands the selection Runnable to the renderer.
        renderer.initialize(muxer, egl, recordAudio, encoded, selection);
    }

    @Override public void onFrame(VideoFrame frame) {
        renderer.onFrame(frame);
    }

    @Override public void onData(
            ByteBuffer data,
            int bitsPerSample,
            int sampleRate,
            int channels,
            int frames,
            long capturedAt) {
        // capturedAt is not passed on.
        renderer.onAudioTrackData(data, bitsPerSample, sampleRate,
                channels, frames);
    }

    public void stopAdmission() { renderer.stopAdmission(); }

    public RecordingAvTimeline.InputSummary inputSummary() {
        return renderer.inputSummary();
    }

    public String recordingError() {
        return renderer.recordingError();
    }

    public Exception recordingFailure() {
        return renderer.recordingFailure();
    }

    public boolean resourcesReleased() {
        // True only when the renderer reports release and the budget holds no packets.
        return renderer.resourcesReleased() && encoded.drained();
    }

    /**
     * If packets are still owned after the renderer releases, this throws and the budget is not
     * retired.
     */
    public void release() {
        renderer.release();
        if (!encoded.drained()) {
            throw new IllegalStateException("Encoded packets remain owned");
        }
        encoded.retire();
    }
}
