/*
 * Counts in-flight work behind a gate that can be retired: enter() admits callers until retire(),
 * each admitted Entry is closed to leave, and drain() blocks until every admitted entry has
 * closed. Callers must retire before draining.
 */
package com.valsaza.webrtc.record;

public final class RecordingAdmission {
  public final class Entry implements AutoCloseable {
    private boolean closed;

    private Entry() {}

    @Override
    public void close() {
      synchronized (RecordingAdmission.this) {
        // Closing twice is a no-op, so one Entry never decrements twice; the last one out wakes
        // drain().
        if (closed) return;
        closed = true;
        active--;
        if (active == 0) RecordingAdmission.this.notifyAll();
      }
    }
  }

  private int active;
  private boolean retired;

  public synchronized void drain() {
    if (!retired) throw new IllegalStateException("Admission still open");
    try {
      while (active != 0) wait();
    } catch (InterruptedException exception) {
      throw sneakyThrow(exception);
    }
  }

  public Entry enter() {
    Entry entry = new Entry();
    synchronized (this) {
      // After retirement null is returned instead of an exception, so callers must check for it.
      if (retired) return null;
      if (active == Integer.MAX_VALUE) {
        throw new IllegalStateException("Admission counter overflow");
      }
      active++;
      return entry;
    }
  }

  public synchronized void retire() {
    retired = true;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
