/*
 * Keeps the per-track queue and counters for writing frames to a TrackSink. pending holds frames
 * in arrival order, and the accepting, draining and finished flags track shutdown. Byte, frame,
 * drop and timestamp totals sit alongside them. No field is volatile or synchronized here.
 */
package app.recording;

import muxing.TrackSink;

import java.util.ArrayDeque;

public final class RecordingPipeline {
    public final TrackSink sink;
    public final boolean audio;
    public final int trackCount;
    public final long maxBytes;
    public final ArrayDeque<CapturedFrame> pending = new ArrayDeque<>();
    public boolean accepting = true;
    public boolean draining;
    public boolean finished;
    public int frameCount;
    public int droppedCount;
    public long bytesWritten;
    public long firstTimestamp;
    public long lastTimestamp;

    public RecordingPipeline(TrackSink sink, boolean audio,
                             int trackCount, long maxBytes) {
        this.sink = sink;
        this.audio = audio;
        this.trackCount = trackCount;
        this.maxBytes = maxBytes;
    }
}
