/*
 * Caps capture data handed off but not yet consumed, for one kind of input chosen by the factory:
 * audio, encoded, or video (neither flag set). Each accepted block becomes a Lease in one of 200
 * slots and counts against a 10 MiB total; closing the lease returns its share. Every refusal,
 * including a full queue, clears accepting, so after one refusal each later request to that budget
 * is refused too.
 */
package com.valsaza.webrtc.record;

public final class RecordingCaptureBudget {
  private static final long MAX_VIDEO_SPAN_NS = 1_000_000_000L;
  public static final int MAX_BLOCKS = 200;
  public static final int MAX_BYTES = 10 * 1024 * 1024;

  public final class Lease implements AutoCloseable {
    private final int slot;
    private final int byteCount;
    private final long frameCount;
    private final long stampNs;
    private boolean closed;

    private Lease(int slot, int byteCount, long frameCount, long stampNs) {
      this.slot = slot;
      this.byteCount = byteCount;
      this.frameCount = frameCount;
      this.stampNs = stampNs;
    }

    @Override
    public void close() {
      synchronized (RecordingCaptureBudget.this) {
        if (closed) return;
        // A second close returns early; this check rejects a lease whose slot no longer holds it.
        if (slots[slot] != this) throw new IllegalStateException("Foreign capture lease");
        slots[slot] = null;
        bytes -= byteCount;
        frames -= frameCount;
        count -= 1;
        closed = true;
      }
    }
  }

  private final boolean audio;
  private final boolean encoded;
  private final Lease[] slots = new Lease[MAX_BLOCKS];
  private int count;
  private int bytes;
  private long frames;
  private boolean accepting = true;

  private int rate;
  private int channels;
  private long lastVideoNs = -1L;

  public static RecordingCaptureBudget audio() {
    return new RecordingCaptureBudget(true);
  }

  public static RecordingCaptureBudget encoded() {
    return new RecordingCaptureBudget(false, true);
  }

  public static RecordingCaptureBudget video() {
    return new RecordingCaptureBudget(false);
  }

  private RecordingCaptureBudget(boolean audio, boolean encoded) {
    this.audio = audio;
    this.encoded = encoded;
  }

  private RecordingCaptureBudget(boolean audio) {
    this(audio, false);
  }

  /**
   * Size of an I420 frame: a full luma plane plus two chroma planes with halves rounded up. For
   * 641x481, luma is 308_321 and each chroma plane 321 * 241 = 77_361, total 463_043. The height
   * bound keeps width * height within int.
   */
  private int i420Bytes(int width, int height) {
    if (width <= 0
        || height <= 0
        || width > MAX_BYTES
        || height > MAX_BYTES / width) {
      throw refuse();
    }
    int luma = width * height;
    int chroma = ((width / 2) + width % 2) * (((height / 2) + height % 2));
    int total = luma + chroma * 2;
    if (total > MAX_BYTES) throw refuse();
    return total;
  }

  private IllegalStateException refuse() {
    accepting = false;
    return new IllegalStateException("Received capture queue unavailable or full");
  }

  private Lease reserve(int byteCount, long frameCount, long stampNs) {
    // Written as a subtraction so bytes + byteCount cannot overflow; count below MAX_BLOCKS also
    // guarantees the scan finds a free slot.
    if (count >= MAX_BLOCKS || byteCount > MAX_BYTES - bytes) throw refuse();
    int slot = 0;
    while (slots[slot] != null) slot++;
    Lease lease = new Lease(slot, byteCount, frameCount, stampNs);
    slots[slot] = lease;
    count += 1;
    bytes += byteCount;
    frames += frameCount;
    return lease;
  }

  public synchronized boolean drained() {
    return count == 0;
  }

  public synchronized int pendingBlocks() {
    return count;
  }

  public synchronized int pendingBytes() {
    return bytes;
  }

  public synchronized Lease audio(int byteCount, int sampleRate, int channelCount) {
    int bytesPerFrame = channelCount * 2;
    if (!audio
        || !accepting
        || sampleRate <= 0
        || (channelCount != 1 && channelCount != 2)
        || byteCount <= 0
        || byteCount > MAX_BYTES
        || byteCount % bytesPerFrame != 0
        || (rate != 0 && (rate != sampleRate || channels != channelCount))) {
      throw refuse();
    }
    long blockFrames = byteCount / bytesPerFrame;
    // Pending audio is held to one second of frames: at 48_000 Hz, stereo blocks of 3_840 bytes
    // hold 960 frames, so at most 50 can be outstanding.
    if (blockFrames > sampleRate - frames) throw refuse();
    Lease lease = reserve(byteCount, blockFrames, 0L);
    // The first accepted block fixes rate and channels; later blocks must match them.
    rate = sampleRate;
    channels = channelCount;
    return lease;
  }

  public synchronized Lease encoded(int byteCount) {
    if (!encoded || !accepting || byteCount <= 0 || byteCount > MAX_BYTES) {
      throw refuse();
    }
    return reserve(byteCount, 0L, 0L);
  }

  public synchronized Lease video(int width, int height, long captureNs) {
    if (audio
        || encoded
        || !accepting
        || captureNs < 0
        || captureNs < lastVideoNs) {
      throw refuse();
    }
    int byteCount = i420Bytes(width, height);
    long first = captureNs;
    // The span runs from the oldest open video lease, or from this frame when none are open, and
    // must stay under one second. Equal capture times pass; only going backwards is refused.
    for (Lease slot : slots) if (slot != null) first = Math.min(first, slot.stampNs);
    if (captureNs - first >= MAX_VIDEO_SPAN_NS) throw refuse();
    Lease lease = reserve(byteCount, 0L, captureNs);
    lastVideoNs = captureNs;
    return lease;
  }

  public synchronized void retire() {
    accepting = false;
  }
}
