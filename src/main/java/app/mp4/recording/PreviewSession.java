/*
 * Manages one local preview of a recorded file. The constructor validates limits and copies the
 * key. start then runs once on the platform thread to open the owned recording file and hand
 * preparation to a single-thread executor. After that, play, seekTo and buildStatus drive and
 * report an ExoPlayer-backed preview. The integer state moves from 0 (new) to 1 (starting) to 2
 * (preparation posted); abort (from 0 or 2) or a start failure (from 1 or 2) moves it to 4, and
 * the admission entry is released at most once. Shutdown goes through abort, which closes the data
 * source, cancels the writer and closes the close gate.
 */
package app.mp4.recording;

import app.ble.dispatch.DispatchTask;
import app.common.CapturedArgs;
import app.discovery.CacheKey;
import app.discovery.PreviewController;
import app.discovery.RecordingReadIntent;
import app.discovery.RecordingReadKey;
import app.discovery.Slot;

import android.content.Context;
import android.os.Looper;

import androidx.media3.exoplayer.ExoPlayer;

import com.valsaza.webrtc.record.RecordingAdmission;
import com.valsaza.webrtc.record.RecordingCloseGate;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import io.flutter.view.TextureRegistry;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;

/** Owns one local recording preview session. */
public final class PreviewSession {
  public final Context context;
  public final TextureRegistry textureRegistry;
  public final Slot platform;
  public final String fileName;
  public final String sessionId;
  public final long maxBytes;
  public final long maxDurationMs;
  public final boolean videoEnabled;
  public final byte[] key;
  public final RecordingAdmission admission = new RecordingAdmission();
  /**
   * The admission entry is taken at construction and closed only through releaseAdmission.
   */
  public final RecordingAdmission.Entry admissionEntry = admission.enter();
  /**
   * Guards releaseAdmission, so the entry is closed at most once across start failures, abort and
   * any other caller.
   */
  public final AtomicBoolean releaseRequested = new AtomicBoolean();

  /**
   * Preparation work queued by start runs here, one task at a time.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  public final CompletableFuture<AudioResult> readyFuture = new CompletableFuture<>();
  public final AtomicBoolean closing = new AtomicBoolean();
  public final AtomicBoolean failed = new AtomicBoolean();
  public final AtomicInteger state = new AtomicInteger();
  public final RecordingCloseGate closeGate;

  public volatile RecordingOwnedFile recordingFile;
  public volatile RecordingDataSource previewSource;
  public volatile RecordingReader previewExtractor;
  public volatile AudioTrackInfo previewTrack;
  public volatile RecordingWriter sinkHandle;
  public volatile PreviewPlayer previewPlayer;
  public volatile RecordingTexture textureCallback;
  public volatile AudioResult cachedStatus;
  public volatile String outputPath;
  /**
   * Starts at -1 and is reported unchanged by buildStatus until something assigns it.
   */
  public volatile long lastPosition = -1;

  /** Creates but does not start one preview session. */
  public PreviewSession(
      Context context,
      TextureRegistry textureRegistry,
      Slot platform,
      String fileName,
      String sessionId,
      long maxBytes,
      long maxDurationMs,
      boolean videoEnabled,
      byte[] key) {
    // Validate before retaining caller-owned key material.
    if (context == null
        || !sessionId.matches("[A-Za-z0-9_-]{24}")
        || maxBytes <= 0
        || maxBytes > 2_000_000_000L
        || maxDurationMs <= 0
        || maxDurationMs > 18 * 3_600_000L
        || key.length != 32) {
      // Accepted limits are at most 2,000,000,000 bytes and 18 hours (18 × 3,600,000 = 64,800,000
      // ms). The session id must be exactly 24 letters, digits, underscores or hyphens, and the
      // key exactly 32 bytes. A null sessionId or key throws NullPointerException here rather than
      // this exception.
      throw new IllegalArgumentException("Missing original closed preview intent");
    }
    this.context = context;
    this.textureRegistry = textureRegistry;
    this.platform = platform;
    this.fileName = fileName;
    this.sessionId = sessionId;
    this.maxBytes = maxBytes;
    this.maxDurationMs = maxDurationMs;
    this.videoEnabled = videoEnabled;
    // Because the key is a copy, later changes to the caller's array do not reach this session.
    this.key = key.clone();
    // The close gate is built around a CloseAttempt for this session; abort and dispose each pass
    // it their own close task.
    this.closeGate = new RecordingCloseGate(new CloseAttempt(this));
  }

  /** Starts asynchronous preparation exactly once. */
  public final CompletableFuture<AudioResult> start(CapturedArgs request) {
    // Only the first call moves the state from 0 to 1; later or concurrent calls just get the same
    // readyFuture.
    if (!state.compareAndSet(0, 1)) return readyFuture;
    try {
      checkPlatformThread();
      PreviewController controller = (PreviewController) request.first;
      RecordingReadIntent intent = (RecordingReadIntent) request.second;
      RecordingReadKey readKey = (RecordingReadKey) request.third;
      Context ownerContext = controller.context;
      String purpose = intent.purpose;
      // The file's key id and video flag come from the read key, and its name, byte limit and mode
      // come from the intent. The duration limit is this session's own maxDurationMs, not a value
      // from the request.
      CacheKey cacheKey = new CacheKey(readKey);
      String keyId = cacheKey.id;
      String name = intent.fileName;
      boolean video = cacheKey.isVideo();
      long byteLimit = intent.maxBytes;
      int mode = intent.mode;
      long durationLimit = maxDurationMs;
      if (ownerContext == null) throw new IOException("Missing recording context");
      recordingFile =
          new RecordingOwnedFile(
              ownerContext, purpose, keyId, name, video, byteLimit, mode, true, durationLimit);
      // Abort may have run while the file was being created, so both activity and the 1 to 2
      // transition are checked before the executor is given work.
      ensureActive();
      if (!state.compareAndSet(1, 2)) throw new IOException("Preview preparation retired");
      executor.execute(new PreviewTask(this, 1));
    } catch (Throwable error) {
      failed.set(true);
      // Whichever of states 1 or 2 the failure left, it moves to 4 and releases the admission;
      // abort then finds state 4 and only closes the remaining resources.
      if (state.compareAndSet(1, 4) || state.compareAndSet(2, 4)) releaseAdmission();
      abort();
    }
    return readyFuture;
  }

  public final boolean isActive() {
    // Active means neither abort (closing) nor a start failure (failed) has happened; in this
    // class both flags are only ever set to true.
    return !closing.get() && !failed.get();
  }

  public final void ensureActive() throws IOException {
    if (!isActive()) throw new IOException("Original recording preview retired");
  }

  public final void releaseAdmission() {
    if (releaseRequested.compareAndSet(false, true)) admissionEntry.close();
  }

  public final void release() throws IOException {
    // The data source is closed before the extractor. Its admission is retired and drained only
    // after the extractor reports released, so an extractor that stays owned makes release throw
    // before the source admission is touched, leaving previewSource set.
    RecordingDataSource source = previewSource;
    if (source != null) source.close();
    RecordingReader extractor = previewExtractor;
    if (extractor != null) {
      extractor.close();
      if (!extractor.released) throw new IOException("Original preview extractor remains owned");
      previewExtractor = null;
    }
    if (source != null) {
      RecordingAdmission sourceAdmission = source.admission;
      sourceAdmission.retire();
      sourceAdmission.drain();
      previewSource = null;
    }
  }

  @SneakyThrows
  public final void checkPlatformThread() {
    Slot platform = this.platform;
    // Player entry points run through this check. The wrong thread throws, loss of foreground
    // aborts the whole session before throwing, and a retired session throws from ensureActive.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IOException("Original Flutter platform thread required");
    }
    if (!platform.host.isForeground(platform.token)) {
      abort();
      throw new IOException("Original foreground preview retired");
    }
    ensureActive();
  }

  @SneakyThrows
  public final AudioResult play() {
    checkPlatformThread();
    PreviewPlayer candidate = previewPlayer;
    candidate.checkActive();
    // Playback needs a prepared player that has not failed; otherwise the call throws before
    // setPlayWhenReady.
    if (candidate.failed || !candidate.state.ready) throw new IOException("Preview not ready");
    ExoPlayer player = candidate.player;
    player.setPlayWhenReady(true);
    candidate.publishState();
    return buildStatus();
  }

  public final CompletableFuture<Object> postToPlatform(PreviewStep step) {
    Slot posted = platform;
    CompletableFuture<Object> future = new CompletableFuture<>();
    AtomicBoolean completed = new AtomicBoolean();
    DispatchTask task = new DispatchTask(this, completed, future, step, 2);
    try {
      // On the main looper the task runs inline and its future is returned; elsewhere it is posted
      // to the platform handler.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        task.run();
        return future;
      }
      if (!posted.host.handler.post(task)) {
        throw new IOException("Preview platform dispatch unavailable");
      }
    } catch (Throwable error) {
      // A failed post completes the future exceptionally only if the completed flag, which the
      // task also receives, is still false.
      if (completed.compareAndSet(false, true)) future.completeExceptionally(error);
    }
    return future;
  }

  public final void abort() {
    closing.set(true);
    admission.retire();
    // Only states 0 and 2 release the admission here; state 1 is left to the failure handler in
    // start.
    if (state.compareAndSet(0, 4) || state.compareAndSet(2, 4)) releaseAdmission();
    RecordingDataSource source = previewSource;
    if (source != null) source.close(); // Interrupt any platform preparation/playback blocked off it.
    RecordingWriter handle = sinkHandle; if (handle != null) handle.cancel();
    closeGate.close(new CloseTask(1, this));
  }

  @SneakyThrows
  public final CompletableFuture<AudioResult> seekTo(final long positionUs) {
    checkPlatformThread();
    PreviewPlayer candidate = previewPlayer;
    candidate.checkActive();
    // A seek is refused while another is pending, so pendingResult holds at most one outstanding
    // future per player.
    if (positionUs < 0 || positionUs > candidate.config.maxPositionUs || candidate.failed
        || !candidate.state.ready
        || candidate.pendingResult != null) throw new IOException("Local preview seek unavailable");
    final CompletableFuture result = new CompletableFuture<>();
    candidate.pendingResult = result;
    // The request is in microseconds, so it is capped at the track duration and converted to
    // milliseconds for ExoPlayer. For example, positionUs 5,500,000 with durationUs 4,000,000
    // seeks to 4,000 ms.
    long positionMs = Math.min(positionUs, candidate.state.durationUs) / 1000L;
    try {
      ExoPlayer player = candidate.player;
      player.seekTo(positionMs);
      candidate.publishState();
    } catch (RuntimeException error) {
      candidate.failed = true;
      candidate.publishState();
    }
    return result.thenApply(new SessionResultMapper(this));
  }

  public final AudioResult buildStatus() {
    AudioResult cachedStatus = this.cachedStatus;
    // Once a cached status is set, every later call returns it unchanged.
    if (cachedStatus != null) return cachedStatus;
    PreviewPlayer candidate = previewPlayer;
    PreviewState state = candidate == null ? null : candidate.state;
    // When the session is inactive, state, track and path are reported as null, while the failed
    // flag and last position are still reported. Failed is true if either the session or the
    // player state failed.
    return new AudioResult(
        false,
        failed.get() || (state != null && state.failed),
        isActive() ? state : null,
        isActive() ? previewTrack : null,
        lastPosition,
        isActive() ? outputPath : null);
  }

  public final CompletableFuture<AudioResult> dispose() {
    // abort runs first, so the close gate gets the abort's CloseTask before this SessionCallback,
    // which is handed the returned future.
    abort();
    CompletableFuture<AudioResult> result = new CompletableFuture<>();
    closeGate.close(
        new SessionCallback(
            this,
            result,
            1));
    return result;
  }

}
