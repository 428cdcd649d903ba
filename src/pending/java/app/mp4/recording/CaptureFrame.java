package app.mp4.recording;

import com.valsaza.webrtc.record.RecordingCaptureBudget;

import java.nio.ByteBuffer;

/** One captured frame buffer together with its capture budget lease. */
public final class CaptureFrame {
    public final RecordingState state;
    public final ByteBuffer buffer;
    public final long timestampUs;
    public final int size;
    public final RecordingCaptureBudget.Lease lease;
    /**
     * released is the only mutable field and starts false. All other fields are fixed at
     * construction.
     */
    public boolean released;

    public CaptureFrame(
            RecordingState state,
            ByteBuffer buffer,
            long timestampUs,
            int size,
            RecordingCaptureBudget.Lease lease) {
        this.state = state;
        this.buffer = buffer;
        this.timestampUs = timestampUs;
        this.size = size;
        this.lease = lease;
    }
}
