package com.valsaza.webrtc.record;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import androidx.media3.common.ParserException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;

import org.webrtc.EglBase;
import org.webrtc.VideoFrame;

/**
 * Encodes the received media of one recording: 16-bit PCM audio to AAC and I420 video to AVC, on
 * one encoder thread of its own, and hands the encoded samples through a RecordingMuxerGate to the
 * recording's muxer. Capture times come from one RecordingAvTimeline that starts at initialize.
 * Any failure stops the recording's input for good; reaching the normal duration limit instead
 * stops admission and runs the limit callback once.
 */
public final class VideoFileRenderer {
  private static final String AUDIO_MIME = "audio/mp4a-latm";
  private static final String VIDEO_MIME = "video/avc";
  private static final int AUDIO_BIT_RATE = 64_000;
  private static final int VIDEO_BIT_RATE = 1_000_000;
  private static final int FRAME_RATE = 30;
  private static final long DEQUEUE_TIMEOUT_US = 10_000L;
  // With end of stream sent, an encoder gets at most this many empty waits to finish.
  private static final int END_OF_STREAM_WAITS = 200;

  private final LongSupplier clock;
  private final ExecutorService encoder = Executors.newSingleThreadExecutor();
  private final RecordingCaptureBudget audioBudget = RecordingCaptureBudget.audio();
  private final RecordingCaptureBudget videoBudget = RecordingCaptureBudget.video();
  private RecordingMuxer muxer;
  private RecordingMuxerGate<MediaFormat> gate;
  private RecordingAvTimeline timeline;
  private Runnable onDurationLimit;
  private boolean withVideo;
  private boolean withAudio;
  private volatile boolean admitting;
  private volatile boolean limitReported;
  private volatile String error;
  private volatile Exception failure;
  private volatile boolean released;
  private volatile boolean codecsReleased = true;
  // Encoder thread only.
  private MediaCodec audioCodec;
  private MediaCodec videoCodec;

  public VideoFileRenderer() {
    this(System::nanoTime);
  }

  public VideoFileRenderer(LongSupplier clock) {
    this.clock = clock;
  }

  /** Video with or without audio; unusedMode is 0 from every caller and nothing reads it. */
  public void initialize(
      RecordingMuxer muxer,
      EglBase.Context egl,
      boolean withVideo,
      boolean withAudio,
      int unusedMode,
      RecordingCaptureBudget encoded) {
    start(muxer, withVideo, withAudio, encoded, null);
  }

  /** Audio, with video when withVideo; onDurationLimit runs once when the 18 h limit is reached. */
  public void initialize(
      RecordingMuxer muxer,
      EglBase.Context egl,
      boolean withVideo,
      RecordingCaptureBudget encoded,
      Runnable onDurationLimit) {
    start(muxer, withVideo, true, encoded, onDurationLimit);
  }

  private synchronized void start(
      RecordingMuxer muxer,
      boolean withVideo,
      boolean withAudio,
      RecordingCaptureBudget encoded,
      Runnable onDurationLimit) {
    if (this.muxer != null || released || muxer == null) {
      throw new IllegalStateException("Original recording renderer unavailable");
    }
    this.muxer = muxer;
    this.withVideo = withVideo;
    this.withAudio = withAudio;
    this.onDurationLimit = onDurationLimit;
    this.timeline = new RecordingAvTimeline(clock.getAsLong(), onDurationLimit != null);
    this.gate = new RecordingMuxerGate<>(new MuxerSink(muxer), withAudio, withVideo, encoded);
    admitting = true;
  }

  /** Writes one frame; frames are dropped while admission is stopped. */
  public void onFrame(VideoFrame frame) {
    if (!admitting || !withVideo || frame == null) return;
    try {
      long captureNs = clock.getAsLong();
      long timeUs = timeline.videoTimeUs(captureNs);
      VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
      RecordingCaptureBudget.Lease lease;
      try {
        lease = videoBudget.video(i420.getWidth(), i420.getHeight(), captureNs);
      } catch (Throwable refused) {
        i420.release();
        throw refused;
      }
      encode(() -> encodeVideo(i420, timeUs), () -> {
        i420.release();
        lease.close();
      });
    } catch (Throwable captureFailure) {
      fail(captureFailure);
    }
  }

  /** Writes one block of 16-bit PCM; blocks are dropped while admission is stopped. */
  public void onAudioTrackData(ByteBuffer data, int bitsPerSample, int sampleRate, int channels, int frames) {
    if (!admitting || !withAudio || data == null) return;
    try {
      int byteCount = Math.multiplyExact(Math.multiplyExact(frames, channels), bitsPerSample / 8);
      // The timeline takes 2 (16-bit PCM) as the only encoding.
      long timeUs = timeline.audioTimeUs(
          clock.getAsLong(), bitsPerSample == 16 ? 2 : 0, sampleRate, channels, byteCount);
      RecordingCaptureBudget.Lease lease = audioBudget.audio(byteCount, sampleRate, channels);
      byte[] pcm = new byte[byteCount];
      try {
        data.duplicate().get(pcm);
      } catch (RuntimeException shortBlock) {
        lease.close();
        throw shortBlock;
      }
      encode(() -> encodeAudio(pcm, sampleRate, channels, timeUs), lease::close);
    } catch (Throwable captureFailure) {
      fail(captureFailure);
    }
  }

  /** One encoder step that may throw; a failure fails the recording. */
  private interface EncodeStep {
    void run() throws Exception;
  }

  /**
   * Runs step on the encoder thread, then release there; if the encoder refuses the task, release
   * runs here and the refusal is rethrown.
   */
  private void encode(EncodeStep step, Runnable release) {
    try {
      encoder.execute(() -> {
        try {
          step.run();
        } catch (Throwable encodeFailure) {
          fail(encodeFailure);
        } finally {
          release.run();
        }
      });
    } catch (RuntimeException rejected) {
      release.run();
      throw rejected;
    }
  }

  private void encodeAudio(byte[] pcm, int sampleRate, int channels, long timeUs) throws Exception {
    if (audioCodec == null) {
      MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, sampleRate, channels);
      format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
      format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE * channels);
      audioCodec = open(AUDIO_MIME, format);
    }
    int frameBytes = channels * 2;
    int offset = 0;
    while (offset < pcm.length) {
      int index = audioCodec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US);
      if (index < 0) {
        drain(audioCodec, RecordingMuxerGate.Track.AUDIO, false);
        continue;
      }
      ByteBuffer input = audioCodec.getInputBuffer(index);
      input.clear();
      int length = Math.min(pcm.length - offset, input.remaining() / frameBytes * frameBytes);
      input.put(pcm, offset, length);
      long chunkUs = timeUs + (long) (offset / frameBytes) * 1_000_000L / sampleRate;
      audioCodec.queueInputBuffer(index, 0, length, chunkUs, 0);
      offset += length;
      drain(audioCodec, RecordingMuxerGate.Track.AUDIO, false);
    }
  }

  private void encodeVideo(VideoFrame.I420Buffer i420, long timeUs) throws Exception {
    int width = i420.getWidth();
    int height = i420.getHeight();
    if (videoCodec == null) {
      MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
      format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
      format.setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BIT_RATE);
      format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
      format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
      videoCodec = open(VIDEO_MIME, format);
    }
    int index;
    while ((index = videoCodec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)) < 0) {
      drain(videoCodec, RecordingMuxerGate.Track.VIDEO, false);
    }
    Image image = videoCodec.getInputImage(index);
    int size;
    if (image != null) {
      Image.Plane[] planes = image.getPlanes();
      copyPlane(i420.getDataY(), i420.getStrideY(), width, height, planes[0]);
      copyPlane(i420.getDataU(), i420.getStrideU(), (width + 1) / 2, (height + 1) / 2, planes[1]);
      copyPlane(i420.getDataV(), i420.getStrideV(), (width + 1) / 2, (height + 1) / 2, planes[2]);
      size = width * height * 3 / 2;
    } else {
      // Without an input image the encoder takes planar I420 in its input buffer.
      ByteBuffer input = videoCodec.getInputBuffer(index);
      input.clear();
      putPlane(input, i420.getDataY(), i420.getStrideY(), width, height);
      putPlane(input, i420.getDataU(), i420.getStrideU(), (width + 1) / 2, (height + 1) / 2);
      putPlane(input, i420.getDataV(), i420.getStrideV(), (width + 1) / 2, (height + 1) / 2);
      size = input.position();
    }
    videoCodec.queueInputBuffer(index, 0, size, timeUs, 0);
    drain(videoCodec, RecordingMuxerGate.Track.VIDEO, false);
  }

  private MediaCodec open(String mime, MediaFormat format) throws IOException {
    MediaCodec codec = MediaCodec.createEncoderByType(mime);
    codecsReleased = false;
    try {
      codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
      codec.start();
    } catch (RuntimeException startFailure) {
      codec.release();
      throw startFailure;
    }
    return codec;
  }

  private static void copyPlane(ByteBuffer source, int stride, int width, int height, Image.Plane plane) {
    ByteBuffer target = plane.getBuffer();
    int rowStride = plane.getRowStride();
    int pixelStride = plane.getPixelStride();
    for (int row = 0; row < height; row++) {
      for (int column = 0; column < width; column++) {
        target.put(row * rowStride + column * pixelStride, source.get(row * stride + column));
      }
    }
  }

  private static void putPlane(ByteBuffer target, ByteBuffer source, int stride, int width, int height) {
    for (int row = 0; row < height; row++) {
      ByteBuffer line = source.duplicate();
      line.position(row * stride);
      line.limit(row * stride + width);
      target.put(line);
    }
  }

  /**
   * Moves every encoded sample available to the gate. The output format becomes the track's
   * format; codec configuration buffers are left out, since the format carries them. With
   * endOfStream it waits until the encoder reports its end.
   */
  private void drain(MediaCodec codec, RecordingMuxerGate.Track track, boolean endOfStream) throws Exception {
    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    int waits = 0;
    while (true) {
      int index = codec.dequeueOutputBuffer(info, endOfStream ? DEQUEUE_TIMEOUT_US : 0);
      if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
        if (!endOfStream) return;
        if (++waits > END_OF_STREAM_WAITS) throw new IOException("Original received encoder did not end");
        continue;
      }
      if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        gate.format(track, codec.getOutputFormat());
        continue;
      }
      if (index < 0) continue;
      ByteBuffer output = codec.getOutputBuffer(index);
      boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
      try {
        if (!config && info.size > 0) {
          gate.sample(track, output, info.offset, info.size, info.presentationTimeUs,
              info.flags & ~MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
      } finally {
        codec.releaseOutputBuffer(index, false);
      }
      if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
    }
  }

  private void endStream(MediaCodec codec, RecordingMuxerGate.Track track) throws Exception {
    if (codec == null) return;
    int index;
    int waits = 0;
    while ((index = codec.dequeueInputBuffer(DEQUEUE_TIMEOUT_US)) < 0) {
      drain(codec, track, false);
      if (++waits > END_OF_STREAM_WAITS) throw new IOException("Original received encoder did not end");
    }
    codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    drain(codec, track, true);
  }

  /** Encoder thread: ends both streams, seals the gate, stops the muxer and frees the encoders. */
  private void finish() {
    try {
      if (failure == null) {
        endStream(videoCodec, RecordingMuxerGate.Track.VIDEO);
        endStream(audioCodec, RecordingMuxerGate.Track.AUDIO);
        if (gate.started()) {
          gate.seal();
          muxer.stop();
        }
      }
    } catch (Throwable finishFailure) {
      fail(finishFailure);
    }
    for (MediaCodec codec : new MediaCodec[] {videoCodec, audioCodec}) {
      if (codec == null) continue;
      try {
        codec.stop();
      } catch (RuntimeException ignored) {
        // A codec that already failed may refuse to stop; it is still released.
      }
      codec.release();
    }
    videoCodec = null;
    audioCodec = null;
    codecsReleased = true;
  }

  private void fail(Throwable cause) {
    admitting = false;
    RecordingAvTimeline current = timeline;
    if (current != null && current.isDurationLimitFailure(cause)) {
      // The normal limit ends the recording as a limit stop, reported once.
      if (!limitReported) {
        limitReported = true;
        Runnable limit = onDurationLimit;
        if (limit != null) limit.run();
      }
      return;
    }
    synchronized (this) {
      if (failure == null) {
        failure = cause instanceof Exception ? (Exception) cause
            : new IllegalStateException("Original received encoder failed", cause);
        error = "unavailable";
      }
    }
  }

  public void stopAdmission() {
    admitting = false;
  }

  public RecordingAvTimeline.InputSummary inputSummary() {
    return timeline.inputSummary();
  }

  public String recordingError() {
    return error;
  }

  public Exception recordingFailure() {
    return failure;
  }

  public boolean resourcesReleased() {
    return released && codecsReleased && encoder.isTerminated();
  }

  /**
   * Stops admission, lets the encoder thread end both streams and stop the muxer, then releases
   * the muxer and drops whatever the gate still holds. Waits for the encoder thread to end.
   */
  public void release() {
    synchronized (this) {
      if (released) return;
      released = true;
    }
    admitting = false;
    audioBudget.retire();
    videoBudget.retire();
    try {
      if (muxer != null) {
        encoder.execute(this::finish);
      }
      encoder.shutdown();
      if (!encoder.awaitTermination(30, TimeUnit.SECONDS)) {
        fail(new IllegalStateException("Original received encoder remains owned"));
      }
    } catch (InterruptedException interrupted) {
      Thread.currentThread().interrupt();
      fail(interrupted);
    }
    if (muxer != null) {
      try {
        muxer.release();
      } catch (RuntimeException releaseFailure) {
        fail(releaseFailure);
      }
      gate.nativeReleased();
    }
  }

  /** The gate's sink: the recording's muxer. */
  private static final class MuxerSink implements RecordingMuxerGate.Sink<MediaFormat> {
    private final RecordingMuxer muxer;

    MuxerSink(RecordingMuxer muxer) {
      this.muxer = muxer;
    }

    @Override
    public int addTrack(MediaFormat format) throws ParserException {
      return muxer.addTrack(format);
    }

    @Override
    public void start() {
      muxer.start();
    }

    @Override
    public void write(int trackIndex, ByteBuffer sample, long timeUs, int flags) throws IOException {
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      info.set(sample.position(), sample.remaining(), timeUs, flags);
      muxer.writeSampleData(trackIndex, sample, info);
    }

    @Override
    public void writeOwned(int trackIndex, ByteBuffer sample, long timeUs, int flags,
        RecordingCaptureBudget.Lease charge) throws IOException {
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      info.set(sample.position(), sample.remaining(), timeUs, flags);
      muxer.writeOwned(trackIndex, sample, info, charge);
    }
  }
}
