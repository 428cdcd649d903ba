package app.mp4.recording;

import com.valsaza.webrtc.record.RecordingCaptureBudget;

import java.nio.ByteBuffer;

/** One captured frame buffer together with its capture budget lease. */
public final class CaptureFrame {
    public final RecordingState state;
    public final ByteBuffer data;
    public final long timestampUs;
    public final int flags;
    public final RecordingCaptureBudget.Lease lease;
    /**
     * registered and retired are the only mutable fields and start false. All other fields are
     * fixed at construction.
     */
    public boolean registered;
    public boolean retired;

    public CaptureFrame(
            RecordingState state,
            ByteBuffer buffer,
            long timestampUs,
            int flags,
            RecordingCaptureBudget.Lease lease) {
        this.state = state;
        this.data = buffer;
        this.timestampUs = timestampUs;
        this.flags = flags;
        this.lease = lease;
    }
}
