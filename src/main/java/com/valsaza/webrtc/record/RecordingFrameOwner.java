/*
 * Tracks frames that must be given back: prepare() registers an Entry, its acquire() runs the
 * acquisition once, and release() undoes it and unregisters the entry. An entry leaves the list
 * only after both its release and retire callbacks have succeeded, so released() reports whether
 * everything has been returned.
 */
package com.valsaza.webrtc.record;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RecordingFrameOwner {
  private final List<Entry> frames = new ArrayList<>();

  public final class Entry {
    private final Runnable release;
    private final Runnable retired;
    private boolean attempted;
    private boolean retained;
    private boolean uncertain;
    private boolean closed;
    /**
     * Kept when acquisition throws something other than a RuntimeException, so release() still has
     * an exception to throw.
     */
    private RuntimeException acquisitionFailure =
        new IllegalStateException("Frame acquisition unconfirmed");

    private Entry(Runnable release, Runnable retired) {
      this.release = release;
      this.retired = retired;
    }

    public synchronized void acquire(Runnable acquire) {
      if (attempted || closed) {
        throw new IllegalStateException("Frame already acquired or retired");
      }
      Objects.requireNonNull(acquire);
      attempted = true;
      uncertain = true;
      try {
        acquire.run();
        retained = true;
        uncertain = false;
      } catch (RuntimeException exception) {
        acquisitionFailure = exception;
        throw exception;
      }
    }

    public void release() {
      synchronized (this) {
        // A failed acquisition leaves the frame state unknown, so release keeps throwing and the
        // entry stays registered.
        if (uncertain) throw acquisitionFailure;
        if (retained) {
          // If a callback throws, its flag stays unset, so the next release retries it.
          release.run();
          retained = false;
        }
        if (!closed) {
          retired.run();
          closed = true;
        }
      }
      // Taken after the entry lock is dropped, so this path never holds both locks.
      synchronized (frames) {
        frames.remove(this);
      }
    }
  }

  public Entry prepare(Runnable release, Runnable retired) {
    Objects.requireNonNull(release);
    Objects.requireNonNull(retired);
    Entry entry = new Entry(release, retired);
    synchronized (frames) {
      frames.add(entry);
      return entry;
    }
  }

  public Entry acquire(Runnable acquire, Runnable release) {
    Entry entry = prepare(release, () -> {});
    entry.acquire(acquire);
    return entry;
  }

  /**
   * The no-op retire callback that acquire() gives its entries, as a static body (app.discovery.ServiceTask
   * kind 2 runs it).
   */
  public static void a() {
  }

  public void releaseAll() {
    List<Entry> remaining;
    synchronized (frames) {
      remaining = new ArrayList<>(frames);
    }
    RuntimeException failure = null;
    // Every frame is tried; only the first failure is rethrown after the loop.
    for (Entry frame : remaining) {
      try {
        frame.release();
      } catch (RuntimeException exception) {
        if (failure == null) failure = exception;
      }
    }
    if (failure != null) throw failure;
  }

  public boolean released() {
    synchronized (frames) {
      return frames.isEmpty();
    }
  }
}
