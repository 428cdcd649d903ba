/*
 * Holds one buffer with its timestamp, flags and the capture-budget lease it was admitted under,
 * tied to its RecordingPipeline. released is its only mutable field.
 */
package app.recording;

import com.valsaza.webrtc.record.RecordingCaptureBudget;

import java.nio.ByteBuffer;

public final class CapturedFrame {
    public final RecordingPipeline pipeline;
    public final ByteBuffer buffer;
    public final long timestampUs;
    public final int flags;
    public final RecordingCaptureBudget.Lease lease;
    public boolean released;

    public CapturedFrame(RecordingPipeline pipeline, ByteBuffer buffer,
                         long timestampUs, int flags,
                         RecordingCaptureBudget.Lease lease) {
        this.pipeline = pipeline;
        this.buffer = buffer;
        this.timestampUs = timestampUs;
        this.flags = flags;
        this.lease = lease;
    }
}
