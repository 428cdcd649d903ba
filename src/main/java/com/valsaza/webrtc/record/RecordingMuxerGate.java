/*
 * Buffers encoded video and audio samples until every enabled track has a format, then forwards
 * them to a Sink in per-track FIFO order and tracks whether the session can still be finalized.
 * format registers each track with the sink and starts it once all enabled tracks have indices.
 * sample copies the bytes into that track's queue and then calls drain, which writes queued
 * packets outside the lock so one track's write does not block enqueueing on the other. Any
 * rejected call sets failed and stops intake for good. seal checks that everything was written,
 * and nativeReleased discards what remains and returns its budget leases.
 */
package com.valsaza.webrtc.record;

import androidx.media3.common.ParserException;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Objects;

/** Lifecycle gate that queues encoded samples per track and validates the order of muxer calls. */
final class RecordingMuxerGate<F> {
  public enum Track { VIDEO, AUDIO }

  /**
   * A queued sample: a private copy of the bytes plus the lease on the encoded budget it holds
   * until written or discarded; bootstrap marks packets queued before the sink started.
   */
  public static final class Packet {
    final Track track;
    final byte[] data;
    final long timeUs;
    final int flags;
    final boolean bootstrap;
    final RecordingCaptureBudget.Lease charge;

    public Packet(
        Track track,
        byte[] data,
        long timeUs,
        int flags,
        boolean bootstrap,
        RecordingCaptureBudget.Lease charge) {
      this.track = track;
      this.data = data;
      this.timeUs = timeUs;
      this.flags = flags;
      this.bootstrap = bootstrap;
      this.charge = charge;
    }
  }

  public interface Sink<F> {
    int addTrack(F format) throws ParserException;

    void start();

    void write(int trackIndex, ByteBuffer sample, long timeUs, int flags) throws IOException;

    /**
     * Returns the lease only after write completes; if write throws, the lease is not closed here.
     */
    default void writeOwned(
        int trackIndex,
        ByteBuffer sample,
        long timeUs,
        int flags,
        RecordingCaptureBudget.Lease charge)
        throws IOException {
      write(trackIndex, sample, timeUs, flags);
      if (charge != null) charge.close();
    }
  }

  /**
   * Limits on what may sit in the queues at once: packet count, total bytes (10 MiB), and, once
   * the start-up backlog is gone, the span between the oldest and newest timestamps; MAX_TIME_US
   * caps timestamps at 18 hours.
   */
  private static final int MAX_PACKETS = 200;
  private static final int MAX_BYTES = 10 * 1024 * 1024;
  private static final long MAX_SPAN_US = 1_000_000L;
  private static final long MAX_TIME_US = 18L * 60L * 60L * 1_000_000L;

  private final Sink<F> sink;
  private final RecordingCaptureBudget encodedBudget;
  private final boolean withVideo;
  private final boolean withAudio;
  private final ArrayDeque<Packet> videoPackets = new ArrayDeque<>();
  private final ArrayDeque<Packet> audioPackets = new ArrayDeque<>();
  /**
   * Sink track indices; -1 means the track has no format yet.
   */
  private int videoIndex = -1;
  private int audioIndex = -1;
  private boolean started;
  private boolean failed;
  private boolean accepting = true;
  private boolean released;
  private boolean videoWriting;
  private boolean audioWriting;
  /**
   * Count of still-queued packets that were added before start; while it is positive the
   * one-second span limit is not enforced.
   */
  private int bootstrapPackets;
  private long videoWritten;
  private long audioWritten;
  private int bytes;
  private int count;
  public RecordingMuxerGate(Sink<F> sink, boolean withAudio) {
    this(sink, withAudio, true, null);
  }

  public RecordingMuxerGate(
      Sink<F> sink,
      boolean withAudio,
      boolean withVideo,
      RecordingCaptureBudget encodedBudget) {
    if (!withAudio && !withVideo) throw new IllegalArgumentException("No local media track");
    this.sink = Objects.requireNonNull(sink);
    this.withAudio = withAudio;
    this.withVideo = withVideo;
    this.encodedBudget = encodedBudget;
  }

  /**
   * Marks the gate failed and closed to input, and returns the exception rather than throwing it,
   * so callers write throw refuse().
   */
  private IllegalStateException refuse() {
    failed = true;
    accepting = false;
    return new IllegalStateException("Muxer input or finalization unavailable");
  }

  /**
   * Rejects calls after seal, release or failure, and calls for a track the gate was not built
   * with.
   */
  private void admitted(Track track) {
    if (!accepting || released || failed || track == null
        || (!withVideo && track == Track.VIDEO)
        || (!withAudio && track == Track.AUDIO)) {
      throw refuse();
    }
  }

  private ArrayDeque<Packet> queue(Track track) {
    return track == Track.VIDEO ? videoPackets : audioPackets;
  }

  /**
   * Returns true only on the call that completes the set of enabled tracks and starts the sink;
   * with both tracks, the first format returns false and the second starts the sink. A second
   * format for the same track, or an index equal to the other track's, fails the gate.
   */
  public synchronized boolean format(Track track, F format) throws Exception {
    admitted(track);
    if (format == null
        || (track == Track.VIDEO ? videoIndex : audioIndex) != -1) {
      throw refuse();
    }
    try {
      int index = sink.addTrack(format);
      if (index < 0
          || index == (track == Track.VIDEO ? audioIndex : videoIndex)) {
        throw refuse();
      }
      if (track == Track.VIDEO) videoIndex = index;
      else audioIndex = index;
      if ((withVideo && videoIndex < 0) || (withAudio && audioIndex < 0)) {
        return false;
      }
      sink.start();
      started = true;
      // Every packet queued so far predates start, so all of them count as bootstrap.
      bootstrapPackets = count;
      return true;
    } catch (Throwable error) {
      failed = true;
      accepting = false;
      throw error;
    }
  }

  public void sample(Track track, ByteBuffer source, int offset, int size, long timeUs, int flags)
      throws Exception {
    synchronized (this) {
      admitted(track);
      // offset > capacity - size is the overflow-free form of offset + size > capacity, and size >
      // MAX_BYTES - bytes likewise avoids int overflow on the running total. A track without a
      // format is rejected, so format must come first.
      if ((track == Track.VIDEO ? videoIndex : audioIndex) < 0
          || source == null
          || offset < 0
          || size <= 0
          || size > MAX_BYTES
          || offset > source.capacity() - size
          || timeUs < 0
          || timeUs > MAX_TIME_US
          || count == MAX_PACKETS
          || size > MAX_BYTES - bytes) {
        throw refuse();
      }
      // Span over both queues plus the new sample: queued times 0 and 400000 with a new sample at
      // 1000000 give 1000000 us, which fails once no bootstrap packet remains.
      long first = timeUs;
      long last = timeUs;
      for (Packet packet : videoPackets) {
        first = Math.min(first, packet.timeUs);
        last = Math.max(last, packet.timeUs);
      }
      for (Packet packet : audioPackets) {
        first = Math.min(first, packet.timeUs);
        last = Math.max(last, packet.timeUs);
      }
      if (started && bootstrapPackets == 0 && last - first >= MAX_SPAN_US) {
        throw refuse();
      }
      RecordingCaptureBudget.Lease charge = null;
      try {
        if (encodedBudget != null) {
          charge = encodedBudget.encoded(size);
        }
        byte[] data = new byte[size];
        // Reads through a duplicate so the caller's position and limit stay untouched; clear
        // resets the duplicate before narrowing it to offset..offset+size, and the Buffer casts
        // make these calls resolve to java.nio.Buffer methods.
        ByteBuffer copy = source.duplicate();
        ((Buffer) copy).clear();
        ((Buffer) copy).position(offset);
        ((Buffer) copy).limit(offset + size);
        copy.get(data);
        queue(track).addLast(
            new Packet(track, data, timeUs, flags, !started, charge));
        count++;
        bytes += size;
      } catch (Throwable error) {
        failed = true;
        accepting = false;
        if (charge != null) charge.close();
        throw error;
      }
    }
    // Runs outside the lock; before start it returns without writing anything.
    drain(track);
  }

  /**
   * One drainer per track at a time: the writing flag makes concurrent callers return at once, and
   * the active drainer picks up whatever they queued. A packet is peeked, written outside the lock
   * and removed only after the write succeeds.
   */
  public void drain(Track track) throws Exception {
    Packet packet;
    int index;
    synchronized (this) {
      admitted(track);
      if (!started || (track == Track.VIDEO ? videoWriting : audioWriting)) return;
      if (track == Track.VIDEO) videoWriting = true;
      else audioWriting = true;
    }
    // True while this call still owns the writing flag, so finally clears it only when the normal
    // exit has not already done so.
    boolean writingMarked = true;
    try {
      while (true) {
        synchronized (this) {
          // A failure set by another thread stops this loop before the next packet.
          if (failed || queue(track).isEmpty()) {
            if (track == Track.VIDEO) videoWriting = false;
            else audioWriting = false;
            writingMarked = false;
            return;
          }
          packet = queue(track).getFirst();
          index = track == Track.VIDEO ? videoIndex : audioIndex;
        }
        // Called without holding the lock, so sample and the other track's drain can proceed
        // during a slow write.
        sink.writeOwned(
            index,
            ByteBuffer.wrap(packet.data),
            packet.timeUs,
            packet.flags,
            packet.charge);
        synchronized (this) {
          queue(track).removeFirst();
          // When the last bootstrap packet is written, bootstrapPackets reaches zero and the span
          // limit starts to apply.
          if (packet.bootstrap) bootstrapPackets--;
          if (track == Track.VIDEO) videoWritten++;
          else audioWritten++;
          count--;
          bytes -= packet.data.length;
        }
      }
    } catch (Throwable error) {
      synchronized (this) {
        failed = true;
        accepting = false;
      }
      throw error;
    } finally {
      if (writingMarked) {
        synchronized (this) {
          if (track == Track.VIDEO) videoWriting = false;
          else audioWriting = false;
        }
      }
    }
  }

  /**
   * Succeeds only when the sink started, no drain is running, both queues are empty and each
   * enabled track wrote at least one sample; either way, further input is refused.
   */
  public synchronized void seal() {
    accepting = false;
    if (failed || !started || videoWriting || audioWriting || count != 0
        || (withVideo && videoWritten == 0)
        || (withAudio && audioWritten == 0)) {
      throw refuse();
    }
  }

  /**
   * Refused while a write is in progress; otherwise closes every queued lease and empties the
   * queues, after which every call through admitted fails.
   */
  public synchronized void nativeReleased() {
    if (videoWriting || audioWriting) throw refuse();
    accepting = false;
    released = true;
    for (Packet packet : videoPackets) {
      if (packet.charge != null) packet.charge.close();
    }
    for (Packet packet : audioPackets) {
      if (packet.charge != null) packet.charge.close();
    }
    videoPackets.clear();
    audioPackets.clear();
    bootstrapPackets = 0;
    bytes = 0;
    count = 0;
  }

  public synchronized boolean failed() { return failed; }
  public synchronized boolean started() { return started; }
  public synchronized int pendingBytes() { return bytes; }
  public synchronized int pendingPackets() { return count; }
}
