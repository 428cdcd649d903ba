/*
 * Runs one recording of received peer media. start borrows the peer's received sources, creates
 * the output file and submits a RecordingTask to a single-thread executor; retire and stop hand
 * close work to a RecordingCloseGate. startState moves between idle, acquiring, running and
 * released by compare-and-set, so start acquires only once and the admission entry is closed only
 * once, whether start's failure path or retire gets there first. currentStatus reports any
 * recorded failure as unavailable.
 */
package app.mp4.recording;

import app.discovery.FeedbackManager;
import app.discovery.PeerIntent;

import app.common.CapturedArgs;

import com.valsaza.webrtc.NonetReceivedSources;
import com.valsaza.webrtc.record.ReceivedRecordRenderer;
import com.valsaza.webrtc.record.RecordingAdmission;
import com.valsaza.webrtc.record.RecordingCloseGate;


import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import player.PluginCallbacks;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class RecordingSession {
public final RecordingPolicy intent;
public final RecordingAdmission admission = new RecordingAdmission();
/**
 * Entered when the session is built; release closes it at most once.
 */
public final RecordingAdmission.Entry admissionEntry = this.admission.enter();
public final RecordingCloseGate closeGate;
public final String sourceName;
public final long intentTimestamp;
public final boolean durable;
public final AtomicBoolean closed = new AtomicBoolean();
public final AtomicBoolean retired = new AtomicBoolean();
public final AtomicBoolean failed = new AtomicBoolean();
// 0 = idle, 1 = acquiring, 2 = running, 4 = released
public final AtomicInteger startState = new AtomicInteger();
public final ExecutorService executor = Executors.newSingleThreadExecutor();
/**
 * Returned by every start call, including repeated ones.
 */
public final CompletableFuture resultFuture = new CompletableFuture<>();
public volatile NonetReceivedSources.Borrowed borrowedSources;
public volatile RecordingOwnedFile outputFile;
public volatile ReceivedRecordRenderer renderer;
public AudioSink sessionListener;
public PluginCallbacks startedTask;
/**
 * Sink bookkeeping: owned once built, attached once added to its track, and the removal state
 * that the close attempt keeps.
 */
public boolean audioSinkOwned;
public boolean audioSinkAttached;
public boolean audioSinkRemovalStarted;
public boolean audioSinkRemoved;
public boolean videoSinkOwned;
public boolean videoSinkAttached;
public boolean videoSinkRemovalStarted;
public boolean videoSinkRemoved;
public boolean sinkAttachFailed;
public boolean sinkRemovalFailed;
public boolean videoStarted;
public boolean audioStarted;
public boolean videoTrackAdded;
public boolean audioTrackAdded;
public boolean muxerStarted;
public boolean videoEnded;
public boolean audioEnded;
public boolean limitReached;
public boolean finalized;
public volatile long recordedBytes;
public volatile String stopReason;
public volatile Exception failure;
public volatile LocalRecordingMuxer sessionState;
public volatile MediaResult cachedStatus;
public volatile boolean hasRecorded;

/**
 * Rejects a missing intent or a timestamp outside 1 to 2,000,000,000.
 */
public RecordingSession(RecordingPolicy intent, String sourceName, long intentTimestamp, boolean durable) {
    if (intent == null || intentTimestamp <= 0 || intentTimestamp > 2_000_000_000L)
        throw new IllegalArgumentException("Missing original recording intent");
    this.intent = intent;
    this.sourceName = sourceName;
    this.intentTimestamp = intentTimestamp;
    this.durable = durable;
    this.closeGate = new RecordingCloseGate(new LocalCloseAttempt(this));
}

public final CompletableFuture start(
        PluginCallbacks request,
        CapturedArgs onFinished) {
    // Only the first call, from idle, acquires anything; later calls just return the same future.
    if (!this.startState.compareAndSet(0, 1)) return this.resultFuture;
    try {
        if (this.closed.get() || this.borrowedSources != null || this.outputFile != null ||
                !isActive()) {
            throw new IllegalStateException("Recording acquisition retired");
        }
        // Passed to borrow so that running it retires the session as failed.
        Runnable dispatcher = () -> retire(true);
        FeedbackManager sessionContext = (FeedbackManager) request.first;
        PeerIntent connection = (PeerIntent) request.second;
        this.borrowedSources = NonetReceivedSources.borrow(sessionContext.messenger,
                connection.peer, connection.audioReceiver, connection.audioTrack,
                connection.videoReceiver, connection.videoTrack, dispatcher);
        // Checked again after each acquisition, because retire may run concurrently while sources
        // are borrowed or the file is created.
        if (!isActive()) throw new IllegalStateException("Original received source retired");
        RecordingOwnedFile activeFile = onFinished.createFile();
        this.outputFile = activeFile;
        if (!isActive()) throw new IllegalStateException("Recording intent retired");
        // The task is submitted only after moving from acquiring to running.
        if (!this.startState.compareAndSet(1, 2)) {
            throw new IllegalStateException("Recording startup state lost");
        }
        this.executor.execute(new RecordingTask(this, 0));
    } catch (Throwable cause) {
        recordFailure(cause);
        // Moves whichever state was reached to released. A retire that ran during acquisition
        // leaves state 1 untouched, so the release happens here.
        if (this.startState.compareAndSet(1, 4) || this.startState.compareAndSet(2, 4)) {
            release();
        }
        retire(true);
    }
    return this.resultFuture;
}

/**
 * The closed flag ensures the entry is closed once, however many callers release.
 */
public final void release() {
    if (this.closed.compareAndSet(false, true)) this.admissionEntry.close();
}

/**
 * failed is set on every call, but only the first cause is stored under the lock; a Throwable that
 * is not an Exception is wrapped.
 */
public final void recordFailure(Throwable cause) {
    this.failed.set(true);
    synchronized (this) {
        if (this.failure == null) {
            this.failure = cause instanceof Exception exception ? exception
                    : new IllegalStateException("Recording native task failed", cause);
        }
    }
}

/**
 * Active means not retired, intent enabled, and the borrowed sources, if any, still current; any
 * exception counts as a failure and as inactive.
 */
public final boolean isActive() {
    try {
        NonetReceivedSources.Borrowed acquiredSources = this.borrowedSources;
        return !this.retired.get() && this.intent.isEnabled() &&
                (acquiredSources == null || acquiredSources.current());
    } catch (Throwable cause) {
        recordFailure(cause);
        return false;
    }
}

public final void requireActive() {
    if (!isActive()) throw new IllegalStateException("Original recording purpose retired");
}

/**
 * failed is set before the retired check, so a failing retire after a normal stop still marks the
 * session failed. Only the first retire stops admission, releases when idle or running (state 1 is
 * left to start), stops renderer admission and queues the close task.
 */
public final void retire(boolean markRequestedClosureAsFailure) {
    if (markRequestedClosureAsFailure) this.failed.set(true);
    if (!this.retired.compareAndSet(false, true)) return;
    this.admission.retire();
    if (this.startState.compareAndSet(0, 4) || this.startState.compareAndSet(2, 4)) release();
    ReceivedRecordRenderer sessionRenderer = this.renderer;
    if (sessionRenderer != null) sessionRenderer.stopAdmission();
    this.closeGate.close(new CloseTask(2, this));
}

/**
 * A cached status wins. Otherwise a renderer error retires the session as failed before the status
 * is built. The last flag is true only for a recording that retired without failure because of a
 * byte or duration limit.
 */
public final MediaResult currentStatus() {
    MediaResult finished = this.cachedStatus;
    if (finished != null) return finished;
    ReceivedRecordRenderer sessionRenderer = this.renderer;
    if (sessionRenderer != null && sessionRenderer.recordingError() != null) retire(true);
    return new MediaResult(
            this.hasRecorded,
            this.hasRecorded && !this.retired.get(),
            false,
            false,
            this.recordedBytes,
            this.failed.get() ? "unavailable" : null,
            null,
            this.hasRecorded && this.retired.get() && !this.failed.get() &&
                    ("byteLimit".equals(this.stopReason) ||
                            "durationLimit".equals(this.stopReason))
    );
}

/**
 * Retires without marking failure, then queues on the close gate a callback that holds the
 * returned future.
 */
public final CompletableFuture stop() {
    retire(false);
    CompletableFuture finished = new CompletableFuture<>();
    this.closeGate.close(new SessionCallback(this, finished, 2));
    return finished;
}
}
