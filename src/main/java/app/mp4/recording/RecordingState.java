package app.mp4.recording;

import androidx.media3.common.Format;

import java.util.ArrayDeque;

/** Per-track capture state and queued frames. */
public final class RecordingState {
    public final Format format;
    public final boolean video;
    public final int trackId;
    public final long timescale;
    public final ArrayDeque<CaptureFrame> samples = new ArrayDeque<>();
    /**
     * A new track starts with regular AAC timing, with no queued frames and zero counters.
     */
    public boolean aacTimingRegular = true;
    /**
     * previousTimestampUs is the timestamp before the last one, from which the end of stream is
     * extrapolated.
     */
    public long previousTimestampUs;
    public boolean started;
    public boolean endOfStreamWritten;
    public long firstTimestampUs;
    public long lastTimestampUs;
    public int sampleCount;
    public int registeredCount;

    public RecordingState(Format format, boolean video, int trackId, long timescale) {
        this.format = format;
        this.video = video;
        this.trackId = trackId;
        this.timescale = timescale;
    }
}
