/*
 * Runs the preview of a finished recording. The constructor checks the limits and copies the key.
 * start() runs once on the Flutter platform thread: it builds the owned file and hands preparation
 * to a single background executor. After that, prepare, seek and currentState work on the shared
 * playback object. A phase counter and the retired and failed flags decide who still has to
 * release the admission entry. fail() and close() retire the preview and send teardown through
 * closeGate, which was built around a PreviewCloseAttempt.
 */
package app.recording;

import adapter.PermissionLockDriver;

import app.discovery.PlatformHost;
import app.discovery.RecordingReadGrant;
import app.discovery.RecordingReadIntent;
import app.discovery.RecordingReadKey;
import app.discovery.RecordingReadRequest;

import android.content.Context;
import android.os.Looper;

import com.valsaza.webrtc.record.RecordingAdmission;
import com.valsaza.webrtc.record.RecordingCloseGate;

import ble.bridge.PluginTask;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import io.flutter.view.TextureRegistry;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class RecordingPreview {
    public final Context context;
    public final TextureRegistry textures;
    public final PlatformHost platform;
    public final String label;
    public final String sessionId;
    public final long maxBytes;
    public final long maxDurationMs;
    public final boolean audioEnabled;
    public final byte[] keyBytes;
    /**
     * retired is set only by fail(), and failed is set when start() throws. Either one makes
     * isActive() false.
     */
    public final AtomicBoolean retired = new AtomicBoolean();
    public final AtomicBoolean failed = new AtomicBoolean();
    /**
     * Guards admissionEntry.close() so that it runs at most once, whichever path reaches
     * releaseAdmission() first.
     */
    public final AtomicBoolean released = new AtomicBoolean();
    /**
     * Phase values used here are 0 (not started), 1 (start in progress), 2 (handed to the
     * executor) and 4 (admission released by start or fail).
     */
    public final AtomicInteger phase = new AtomicInteger();
    public final RecordingAdmission admission = new RecordingAdmission();
    /**
     * Every instance enters its admission at construction and holds that entry until
     * releaseAdmission() runs.
     */
    public final RecordingAdmission.Entry admissionEntry = admission.enter();
    /**
     * One worker thread, so preparation tasks run one after another and off the platform thread.
     */
    public final ExecutorService executor =
            Executors.newSingleThreadExecutor();
    public final CompletableFuture readyFuture =
            new CompletableFuture<>();
    public final RecordingCloseGate closeGate;
    /**
     * When this is non-null, currentState() returns it as is and builds nothing.
     */
    public volatile RecordingStateSnapshot cachedState;
    public volatile RecordingOwnedFile recordingFile;
    public volatile RecordingSource extractor;
    public volatile RecordingReader previewExtractor;
    public volatile CloseTask previewSource;
    public volatile ForegroundConfig previewSink;
    public volatile PreviewPlayback playback;
    public volatile TextureSurfaceListener surfaceListener;
    public volatile String previewId;
    /**
     * Stays -1 until something assigns a position, and currentState() passes it through unchanged.
     */
    public volatile long lastPosition = -1L;

    public RecordingPreview(Context context, TextureRegistry textures,
                            PlatformHost platform,
                            String label, String sessionId, long maxBytes,
                            long maxDurationMs, boolean audioEnabled,
                            byte[] keyBytes) {
        // sessionId must be exactly 24 letters, digits, underscores or hyphens. maxBytes must lie
        // in (0, 2,000,000,000], maxDurationMs in (0, 64,800,000], which is 18 hours, and the key
        // must be exactly 32 bytes. A null sessionId or keyBytes throws NullPointerException
        // instead.
        if (context == null || !sessionId.matches(
                "[A-Za-z0-9_-]{24}") || maxBytes <= 0
                || maxBytes > 2_000_000_000L || maxDurationMs <= 0
                || maxDurationMs > 18L * 60L * 60L * 1000L
                || keyBytes.length != 32) {
            throw new IllegalArgumentException(
                    "Missing original closed preview intent");
        }
        this.context = context;
        this.textures = textures;
        this.platform = platform;
        this.label = label;
        this.sessionId = sessionId;
        this.maxBytes = maxBytes;
        this.maxDurationMs = maxDurationMs;
        this.audioEnabled = audioEnabled;
        // The key is cloned, so later changes to the caller's array do not reach this preview.
        this.keyBytes = keyBytes.clone();
        this.closeGate = new RecordingCloseGate(
                new PreviewCloseAttempt(this));
    }

    public final CompletableFuture start(PermissionLockDriver driver) {
        // Only the first caller moves the phase from 0 to 1. Any later call, or a call after
        // fail() set phase 4, just gets the same readyFuture back.
        if (!phase.compareAndSet(0, 1)) {
            return readyFuture;
        }
        try {
            checkPlatformThread();
            // The driver's three slots are cast without checks. A wrong type throws
            // ClassCastException, which the catch below turns into a failed preview.
            RecordingReadIntent intent =
                    (RecordingReadIntent) driver.first;
            RecordingReadRequest request =
                    (RecordingReadRequest) driver.second;
            RecordingReadGrant grant =
                    (RecordingReadGrant) driver.third;
            Context intentContext = intent.context;
            String ownerId = request.ownerId;
            RecordingReadKey key = grant.key;
            String keyFile = key.file;
            String requestSession = request.sessionId;
            boolean video = key.isVideo();
            long requestMaxBytes = request.maxBytes;
            int requestMaxSeconds = request.maxSeconds;
            long issuedAt = request.issuedAt;
            if (intentContext == null) {
                throw new IOException("Missing recording context");
            }
            recordingFile = new RecordingOwnedFile(intentContext,
                    ownerId, keyFile, requestSession, video,
                    requestMaxBytes, requestMaxSeconds, true, issuedAt);
            // Checked again after the file is built, because fail() may have retired the preview
            // while RecordingOwnedFile was being constructed.
            ensureActive();
            // fail() only releases the admission from phase 0 or 2. While the phase is 1 that job
            // falls to this method's catch, so the phase must reach 2 before work is queued.
            if (!phase.compareAndSet(1, 2)) {
                throw new IOException("Preview preparation retired");
            }
            executor.execute(new PreviewTask(this, 1));
        } catch (Throwable error) {
            failed.set(true);
            // Moves the phase from 1 or 2 to 4 and releases the admission here. That covers the
            // window fail() leaves alone.
            if (phase.compareAndSet(1, 4) || phase.compareAndSet(2, 4)) {
                releaseAdmission();
            }
            fail();
        }
        return readyFuture;
    }

    public final boolean isActive() {
        return !retired.get() && !failed.get();
    }

    public final void releaseAdmission() {
        if (released.compareAndSet(false, true)) admissionEntry.close();
    }

    /**
     * Order matters. The source is closed first, then the reader is released and must report
     * closed. Only then is the source's admission retired and drained, so no admitted read is
     * still running when the field is cleared. If the reader stays open, the IOException leaves
     * both fields set and the admission undrained.
     */
    public final void releaseExtractors() throws IOException {
        RecordingSource opened = extractor;
        if (opened != null) {
            opened.close();
        }
        RecordingReader playbackSource = previewExtractor;
        if (playbackSource != null) {
            playbackSource.release();
            if (!playbackSource.closed) {
                throw new IOException(
                        "Original preview extractor remains owned");
            }
            previewExtractor = null;
        }
        if (opened != null) {
            RecordingAdmission openedAdmission = opened.admission;
            openedAdmission.retire();
            openedAdmission.drain();
            extractor = null;
        }
    }

    /**
     * Requires the main looper and a foreground whose id is still current. The IOException is
     * rethrown unchecked through sneakyThrow, so callers need not declare it.
     */
    public final void checkPlatformThread() {
        try {
            PlatformHost host = platform;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IOException(
                        "Original Flutter platform thread required");
            }
            // A changed foreground tears the preview down through fail() before the exception is
            // thrown.
            if (!host.foreground.isCurrent(host.foregroundId)) {
                fail();
                throw new IOException(
                        "Original foreground preview retired");
            }
            ensureActive();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    public final void ensureActive() throws IOException {
        if (!isActive()) {
            throw new IOException(
                    "Original recording preview retired");
        }
    }

    /**
     * Refreshes the playback first, then refuses to act when the playback has errored or its state
     * is not ready. The result is the snapshot from currentState().
     */
    public final RecordingStateSnapshot prepare() {
        try {
            checkPlatformThread();
            PreviewPlayback currentPlayback = playback;
            currentPlayback.refresh();
            if (currentPlayback.errored || !currentPlayback.state.ready) {
                throw new IOException("Preview not ready");
            }
            androidx.media3.exoplayer.ExoPlayer player = currentPlayback.player;
            player.prepare();
            player.setPlayWhenReady(true);
            currentPlayback.notifyChanged();
            return currentState();
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * On the main thread the task runs inline, so the future may already be complete when it is
     * returned. Otherwise the task is posted to the foreground handler. The started flag is shared
     * with the PluginTask, so a failed post completes the future exceptionally only if the task
     * has not already claimed it.
     */
    public final CompletableFuture runOnPlatformThread(
            PermissionCancellable cancel) {
        PlatformHost host = platform;
        CompletableFuture future = new CompletableFuture<>();
        AtomicBoolean started = new AtomicBoolean();
        PluginTask task = new PluginTask(this, started, future, cancel,
                5);
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
                return future;
            }
            if (!host.foreground.handler.post(task)) {
                throw new IOException(
                        "Preview platform dispatch unavailable");
            }
        } catch (Throwable error) {
            if (started.compareAndSet(false, true)) {
                future.completeExceptionally(error);
            }
        }
        return future;
    }

    /**
     * Retires the flag and the admission before closing the extractor and cancelling the sink, so
     * isActive() is already false for anything those calls trigger. Phase 1 is skipped on purpose,
     * because start() releases the admission in that case.
     */
    public final void fail() {
        retired.set(true);
        admission.retire();
        if (phase.compareAndSet(0, 4) || phase.compareAndSet(2, 4)) {
            releaseAdmission();
        }
        RecordingSource source = extractor;
        if (source != null) source.close();
        ForegroundConfig sink = previewSink;
        if (sink != null) sink.cancel();
        // Teardown then goes through the close gate with an AwareLink.
        closeGate.close(new AwareLink(1, this));
    }

    /**
     * Rejects a negative position, a position past the duration, a playback that is errored or not
     * ready, and a seek while another is still pending.
     */
    public final CompletableFuture seek(long positionMs) {
        try {
            checkPlatformThread();
            PreviewPlayback currentPlayback = playback;
            currentPlayback.refresh();
            if (positionMs < 0 || positionMs > currentPlayback.info.durationMs
                    || currentPlayback.errored || !currentPlayback.state.ready
                    || currentPlayback.pendingSeek != null) {
                throw new IOException(
                        "Local preview seek unavailable");
            }
            CompletableFuture future = new CompletableFuture<>();
            currentPlayback.pendingSeek = future;
            // Takes the smaller of the requested and current positions and divides by 1000. For
            // example, positionMs 5000 with state.positionMs 3000 gives min(5000, 3000) / 1000 =
            // 3.
            long fallback = Math.min(positionMs,
                    currentPlayback.state.positionMs) / 1000L;
            try {
                androidx.media3.exoplayer.ExoPlayer player = currentPlayback.player;
                player.seekTo(player.getCurrentMediaItemIndex(), fallback);
                currentPlayback.notifyChanged();
            } catch (RuntimeException ignored) {
                currentPlayback.errored = true;
                currentPlayback.notifyChanged();
            }
            return future.thenApply(new PreviewSeekMapper(this));
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Without a cached snapshot it builds one. The second argument is true when the preview failed
     * or the playback finished. State, previewSource and previewId are passed only while the
     * preview is active. lastPosition is always passed.
     */
    public final RecordingStateSnapshot currentState() {
        RecordingStateSnapshot snapshot = cachedState;
        if (snapshot != null) return snapshot;
        PreviewPlayback currentPlayback = playback;
        AdvertiserState state = currentPlayback == null ? null
                : currentPlayback.state;
        return new RecordingStateSnapshot(false, failed.get()
                || state != null && state.finished,
                isActive() ? state : null,
                isActive() ? previewSource : null,
                lastPosition, isActive() ? previewId : null);
    }

    /**
     * fail() has already closed the gate once with AwareLink. The gate is closed again here with
     * an AwareNetworkCallback, which holds the future this method returns.
     */
    public final CompletableFuture close() {
        fail();
        CompletableFuture future = new CompletableFuture<>();
        AwareNetworkCallback callback =
                new AwareNetworkCallback(this, future, 1);
        closeGate.close(callback);
        return future;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable thrown) throws T {
        // This line never returns. The RuntimeException return type only lets callers write throw
        // sneakyThrow(e), so the compiler sees that branch end.
        throw (T) thrown;
    }
}
