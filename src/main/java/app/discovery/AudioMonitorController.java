/*
 * Gates a handshake coroutine behind a readiness check and tears the controller down once that
 * check fails. isReady combines the closed and paused flags with three collaborator checks: the
 * limiter's window, the ready task's Boolean result and the signal's availability; any failure or
 * exception closes the controller. getFlow requires readiness and then builds one Deferred from a
 * HandshakeCoroutine in the given scope, caching it in flow. close locks out the limiter, marks
 * the signal unavailable and calls load on job when one is set. The remaining accessors expose the
 * limiter, the two byte arrays and the flowHolder slot.
 */
package app.discovery;

import lambda.MonitorReleaseTask;

public final class AudioMonitorController {
    /**
     * Set only by close and never cleared here, so once true every later isReady returns false.
     */
    public boolean closed;
    public final ActionTask eventSink;
    public final AwaitExecutorJob eventSource;
    public kotlinx.coroutines.Deferred flow;
    public final concurrency.CoroutineSlot flowHolder;
    public ChecksumSet job;
    public final RateLimiter limiter;
    public byte[] openParams;
    /**
     * Read by isReady and getSettled but never written here; when true, isReady answers false
     * without consulting collaborators and without closing.
     */
    public boolean paused;
    public final RequestTask ready;
    public final kotlinx.coroutines.CoroutineScope scope;
    public final SessionSetupJob setupJob;
    public kotlinx.coroutines.Deferred sharedFlow;
    public final UwbSessionPreparer signal;
    public int state;
    public byte[] userObject;

    public AudioMonitorController(kotlinx.coroutines.CoroutineScope coroutineScope, UwbSessionPreparer uwbSessionPreparer, RateLimiter rateLimiter, RequestTask requestTask, ActionTask actionTask, AwaitExecutorJob awaitExecutorJob, SessionSetupJob sessionSetupJob) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(coroutineScope, "scope");
        this.scope = coroutineScope;
        this.signal = uwbSessionPreparer;
        this.limiter = rateLimiter;
        this.ready = requestTask;
        this.eventSink = actionTask;
        this.eventSource = awaitExecutorJob;
        this.setupJob = sessionSetupJob;
        this.state = -1;
        // The slot is built once, binding a MonitorReleaseTask for this controller to the same
        // scope the handshake runs in.
        this.flowHolder = new concurrency.CoroutineSlot(new MonitorReleaseTask(this, null, 3), coroutineScope);
    }

    public final boolean isReady() {
        boolean z;
        AudioMonitorController audioMonitorController = this;
        // A closed or paused controller returns false straight away, touching no collaborator and
        // not calling close again.
        if (!audioMonitorController.closed && !audioMonitorController.paused) {
            try {
                // The && chain short-circuits left to right, so ready.b() runs only when the
                // limiter window is open, and checkAvailable only when b() gave true; a null or
                // non-Boolean from b() throws and is treated as not ready.
                z = audioMonitorController.limiter.isWindowOpen() && ((Boolean) audioMonitorController.ready.b()).booleanValue() && audioMonitorController.signal.checkAvailable();
            } catch (Exception unused) {
                z = false;
            }
            if (z) {
                return true;
            }
            audioMonitorController.close();
        }
        return false;
    }

    public final kotlinx.coroutines.Deferred getFlow() {
        AudioMonitorController audioMonitorController = this;
        // Readiness is rechecked on each call, so even a cached Deferred is returned only while
        // ready; a failed check has already closed the controller before this throws.
        if (!audioMonitorController.isReady()) {
            throw new IllegalStateException("Check failed.".toString());
        } else if (audioMonitorController.flow != null) {
            return audioMonitorController.flow;
        } else {
            kotlinx.coroutines.Deferred d = kotlinx.coroutines.BuildersKt.async(audioMonitorController.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new HandshakeCoroutine(audioMonitorController, null, 0));
            audioMonitorController.flow = d;
            d.start();
            return d;
        }
    }

    public final void close() {
        AudioMonitorController audioMonitorController = this;
        // The guard makes close idempotent, so lockOut and load run at most once.
        if (!audioMonitorController.closed) {
            audioMonitorController.closed = true;
            audioMonitorController.limiter.lockOut();
            audioMonitorController.signal.unavailable = true;
            // job is never assigned here, so it may be null and load is skipped.
            ChecksumSet checksumSet = audioMonitorController.job;
            if (checksumSet != null) {
                checksumSet.load();
            }
        }
    }

    // The names under which UwbMethodHandler and its release read this controller.
    public final RateLimiter getSink() {
        return this.limiter;
    }

    public final byte[] getHeader() {
        return this.openParams;
    }

    public final void setHeader(byte[] header) {
        this.openParams = header;
    }

    public final byte[] getPayload() {
        return this.userObject;
    }

    public final void setPayload(byte[] payload) {
        this.userObject = payload;
    }

    /** The release run of this controller, one per generation. */
    public final concurrency.CoroutineSlot getCompletions() {
        return this.flowHolder;
    }

    /** Stops the controller before its release runs. */
    public final void prepare() {
        close();
    }

    /** True once the release run has zeroed the buffers and marked the controller released. */
    public final boolean getSettled() {
        return this.paused;
    }
}
