/*
 * Queued callback with its timestamp; flushPending runs onComplete and subtracts byteCount from
 * the index's pending total.
 */
package app.recording;

import adapter.DispatchTask;

public final class PendingTask {
  public final long timestamp;
  public final int byteCount;
  public final DispatchTask onComplete;

  public PendingTask(long timestamp, int byteCount, DispatchTask onComplete) {
    this.timestamp = timestamp;
    this.byteCount = byteCount;
    this.onComplete = onComplete;
  }
}
