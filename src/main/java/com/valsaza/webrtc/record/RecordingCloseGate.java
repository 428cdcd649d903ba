/*
 * Runs a release attempt on an executor and shares its outcome with every caller who asked to
 * close meanwhile. close() queues the completion and starts at most one attempt at a time;
 * finish() gives all queued completions the same error and flag outside the lock. A confirmed
 * release is permanent and later calls complete at once, while an unconfirmed one resets closing
 * so the next close() tries again.
 */
package com.valsaza.webrtc.record;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RecordingCloseGate {
  public interface Attempt {
    void close() throws IOException, InterruptedException, ExecutionException;

    boolean released();
  }

  public interface Completion {
    void complete(Exception error, boolean released);
  }

  private final Attempt attempt;
  private final Executor executor;
  private final boolean ownsExecutor;
  private final List<Completion> waiting = new ArrayList<>();
  private boolean closing;
  private boolean released;

  public RecordingCloseGate(Attempt attempt) {
    this(attempt, Executors.newSingleThreadExecutor(), true);
  }

  public RecordingCloseGate(Attempt attempt, Executor executor) {
    this(attempt, executor, false);
  }

  private RecordingCloseGate(Attempt attempt, Executor executor, boolean ownsExecutor) {
    this.attempt = attempt;
    this.executor = executor;
    this.ownsExecutor = ownsExecutor;
  }

  public void close(Completion completion) {
    boolean start = false;
    boolean complete = false;
    synchronized (this) {
      if (released) {
        complete = true;
      } else {
        waiting.add(completion);
        if (!closing) {
          closing = true;
          start = true;
        }
      }
    }
    if (complete) {
      deliver(completion, null, true);
    } else if (start) {
      try {
        // If the executor refuses the task, the waiting completions get that exception at once.
        executor.execute(this::closeAttempt);
      } catch (RuntimeException exception) {
        finish(exception, false);
      }
    }
  }

  private void closeAttempt() {
    Exception error = null;
    boolean confirmed = false;
    try {
      attempt.close();
    } catch (Exception exception) {
      error = exception;
    }
    try {
      confirmed = attempt.released();
    } catch (Exception exception) {
      if (error == null) error = exception;
    }
    // A clean close that is not confirmed still reports an error; a close that threw but was
    // confirmed reports both the error and released.
    finish(confirmed || error != null
        ? error
        : new IllegalStateException("Recording release unconfirmed"), confirmed);
  }

  private void finish(Exception error, boolean confirmed) {
    List<Completion> callbacks;
    synchronized (this) {
      if (!closing) return;
      closing = false;
      released = confirmed;
      callbacks = new ArrayList<>(waiting);
      waiting.clear();
    }
    // A gate-created executor is shut down only once release is confirmed, since an unconfirmed
    // close may need another attempt.
    if (confirmed && ownsExecutor) ((ExecutorService) executor).shutdown();
    for (Completion callback : callbacks) deliver(callback, error, confirmed);
  }

  private static void deliver(Completion callback, Exception error, boolean confirmed) {
    // A throwing callback is ignored so the remaining callbacks still run.
    try {
      callback.complete(error, confirmed);
    } catch (RuntimeException ignored) {
    }
  }
}
