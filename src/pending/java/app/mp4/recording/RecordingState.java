package app.mp4.recording;

import app.muxer.TrackSink;

import java.util.ArrayDeque;

/** Per-track capture state and queued frames. */
public final class RecordingState {
    public final TrackSink sink;
    public final boolean videoOnly;
    public final int bitrate;
    public final long maxDurationUs;
    public final ArrayDeque<CaptureFrame> frames = new ArrayDeque<>();
    /**
     * A new track starts ready, with no queued frames and zero counters.
     */
    public boolean ready = true;
    /**
     * pendingBytes counts bytes of frames still queued, not yet written to sink.
     */
    public long pendingBytes;
    public boolean flushed;
    public boolean finished;
    public long firstTimestamp;
    public long lastTimestamp;
    public int frameCount;
    public int dropCount;

    public RecordingState(TrackSink sink, boolean videoOnly, int bitrate, long maxDurationUs) {
        this.sink = sink;
        this.videoOnly = videoOnly;
        this.bitrate = bitrate;
        this.maxDurationUs = maxDurationUs;
    }
}
