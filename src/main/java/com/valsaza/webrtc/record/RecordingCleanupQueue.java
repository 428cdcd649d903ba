/*
 * Hands a cleanup to an external queue and lets callers wait for it, with at most one task
 * pending. Task records any failure before counting down its latch; await() blocks while holding
 * this object's lock, then clears pending and rethrows that failure once.
 */
package com.valsaza.webrtc.record;

import java.util.concurrent.CountDownLatch;

public final class RecordingCleanupQueue {
  public interface Queue {
    boolean post(Runnable task);
  }

  public interface Cleanup {
    void run() throws Exception;
  }

  public static final class Task implements Runnable {
    final Cleanup cleanup;
    final CountDownLatch completed = new CountDownLatch(1);
    Exception failure;

    public Task(Cleanup cleanup) {
      this.cleanup = cleanup;
    }

    @Override
    public void run() {
      try {
        cleanup.run();
      } catch (Exception exception) {
        failure = exception;
      } catch (Throwable throwable) {
        failure = new IllegalStateException("Native cleanup task failed", throwable);
      } finally {
        completed.countDown();
      }
    }
  }

  private final Queue queue;
  private Task pending;

  public RecordingCleanupQueue(Queue queue) {
    this.queue = queue;
  }

  public synchronized void enqueue(Cleanup cleanup) {
    // While a task is pending, a further cleanup is dropped, not queued.
    if (pending != null) return;
    Task task = new Task(cleanup);
    if (!queue.post(task)) throw new IllegalStateException("Native cleanup queue unavailable");
    // Set only after post succeeds, so a refused post leaves nothing to await.
    pending = task;
  }

  public synchronized boolean hasPending() {
    return pending != null;
  }

  public synchronized void await() {
    Task task = pending;
    if (task == null) return;
    try {
      task.completed.await();
    } catch (InterruptedException exception) {
      throw sneakyThrow(exception);
    }
    // Skipped on interrupt, so the task stays pending for a later await. The latch makes the
    // failure written before countDown visible here.
    pending = null;
    if (task.failure != null) throw sneakyThrow(task.failure);
  }

  public synchronized void run(Cleanup cleanup) {
    enqueue(cleanup);
    await();
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
