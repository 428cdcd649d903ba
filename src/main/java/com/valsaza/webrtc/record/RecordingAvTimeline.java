/*
 * Converts capture clock readings into recording timestamps in microseconds relative to a fixed
 * epoch, for one audio and one video stream. Audio time comes from counted PCM frames anchored at
 * the first block, video time from capture time, and both are capped at MAX_DURATION_NS, which
 * works out to 18 hours. Invalid input latches a failed state that makes later timing and summary
 * calls throw. Crossing the cap does the same, or, with normalDurationLimit, throws one shared
 * exception that isDurationLimitFailure recognises by identity.
 */
package com.valsaza.webrtc.record;

public final class RecordingAvTimeline {
  public static final long MAX_DURATION_NS = 18L * 60L * 60_000_000_000L;
  private static final long MAX_DURATION_US = MAX_DURATION_NS / 1000L;

  private final long epochNs;
  private final boolean normalDurationLimit;

  private long firstAudioUs = -1L;
  private long audioFrames;
  private long lastAudioNs = -1L;

  private int rate;
  private int channels;

  private long lastVideoUs = -1L;
  private long videoFrames;
  private boolean failed;
  private boolean durationLimited;
  private final IllegalStateException durationLimit =
      new IllegalStateException("Received recording duration limit");

  public RecordingAvTimeline(long epochNs) {
    this(epochNs, false);
  }

  public RecordingAvTimeline(long epochNs, boolean normalDurationLimit) {
    this.normalDurationLimit = normalDurationLimit;
    if (epochNs < 0) throw new IllegalArgumentException("Invalid recording epoch");
    this.epochNs = epochNs;
  }

  /**
   * Without normalDurationLimit the cap counts as an invalid timeline; with it, durationLimited
   * latches and elapsedNs keeps throwing this same instance.
   */
  private IllegalStateException limit() {
    if (!normalDurationLimit) return invalid();
    durationLimited = true;
    return durationLimit;
  }

  /**
   * Splits whole seconds from the remainder so frames * 1_000_000 is never formed; 72_000 frames
   * at 48_000 Hz give 1 s plus 24_000 * 1_000_000 / 48_000 = 500_000, so 1_500_000 µs.
   */
  private long samplesUs(long frames, int rate) {
    long seconds = frames / rate;
    if (seconds > MAX_DURATION_US / 1_000_000L) throw limit();
    return seconds * 1_000_000L + frames % rate * 1_000_000L / rate;
  }

  public synchronized long audioEndTimeUs() {
    if (failed || firstAudioUs < 0) throw invalid();
    return firstAudioUs + samplesUs(audioFrames, rate);
  }

  public synchronized long audioTimeUs(
      long captureNs, int encoding, int sampleRate, int channelCount, int byteCount) {
    long audioNs = elapsedNs(captureNs);
    long currentUs = audioNs / 1000L;
    if (encoding != 2
        || sampleRate <= 0
        || (channelCount != 1 && channelCount != 2)
        || byteCount <= 0
        || byteCount > RecordingCaptureBudget.MAX_BYTES
        || byteCount % (channelCount * 2) != 0
        || captureNs < lastAudioNs
        || (rate != 0 && (rate != sampleRate || channels != channelCount))) {
      throw invalid();
    }
    // Capture time only anchors the first block; later blocks follow the frames already counted.
    // With firstAudioUs 10_000 and 960 frames counted at 48_000 Hz, the next block returns 10_000
    // + 20_000 = 30_000.
    long audioTimeUs = firstAudioUs >= 0 ? firstAudioUs : currentUs;
    long frames = byteCount / (channelCount * 2);
    if (audioFrames > Long.MAX_VALUE - frames) throw invalid();
    // Checks the end of this block, so a block that would cross the cap is rejected before any
    // state changes.
    if (audioTimeUs + samplesUs(audioFrames + frames, sampleRate) > MAX_DURATION_US) {
      throw limit();
    }
    long streamUs = audioTimeUs + samplesUs(audioFrames, sampleRate);
    firstAudioUs = audioTimeUs;
    rate = sampleRate;
    channels = channelCount;
    audioFrames += frames;
    lastAudioNs = captureNs;
    return streamUs;
  }

  public synchronized long elapsedNs(long captureNs) {
    if (failed || captureNs < epochNs) throw invalid();
    if (durationLimited || captureNs - epochNs > MAX_DURATION_NS) {
      throw limit();
    }
    return captureNs - epochNs;
  }

  public synchronized boolean isDurationLimitFailure(Throwable throwable) {
    return durationLimited && throwable == durationLimit;
  }

  public synchronized InputSummary inputSummary() {
    if (failed) throw invalid();
    return new InputSummary(audioFrames, videoFrames, rate, channels);
  }

  public synchronized long videoTimeUs(long captureNs) {
    long currentUs = elapsedNs(captureNs) / 1000L;
    // Equal microsecond values are rejected too, so two frames within one microsecond fail the
    // whole timeline.
    if (currentUs <= lastVideoUs) throw invalid();
    lastVideoUs = currentUs;
    videoFrames = Math.addExact(videoFrames, 1L);
    return currentUs;
  }

  private IllegalStateException invalid() {
    failed = true;
    return new IllegalStateException("Invalid received recording timeline");
  }

  public static final class InputSummary {
    public final long audioFrames;
    public final long videoFrames;
    public final int sampleRate;
    public final int channels;

    private InputSummary(long audioFrames, long videoFrames, int sampleRate, int channels) {
      this.audioFrames = audioFrames;
      this.videoFrames = videoFrames;
      this.sampleRate = sampleRate;
      this.channels = channels;
    }
  }
}
