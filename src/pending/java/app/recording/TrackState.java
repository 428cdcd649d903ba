/*
 * Per-track index state: a first-in-first-out queue of pending callbacks drained by flushPending,
 * plus counters; lastOffset starts at -1.
 */
package app.recording;

import java.util.ArrayDeque;

public final class TrackState {
  public final TrackSpec track;
  public final ArrayDeque<PendingTask> pending = new ArrayDeque<PendingTask>();
  public long count;
  public long totalSamples;
  public long totalBytes;
  public long lastOffset = -1;
  public long minTime;
  public long maxTime;

  public TrackState(TrackSpec value) {
    track = value;
  }
}
