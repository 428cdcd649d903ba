/*
 * Wraps a CancellableContinuationImpl so a semaphore waiter can be resumed with ownership handled.
 * The resume paths clear the semaphore's OWNER field and attach a cancellation handler that gives
 * the permit back if the resumed coroutine is cancelled before it runs. Segment cancellation is
 * passed to the delegate so the waiter's slot can be marked when it is cancelled. Every other
 * CancellableContinuation member goes unchanged to the delegate.
 */
package semaphore;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Waiter;
import kotlinx.coroutines.internal.Segment;

/**
 * Delegates to a cancellable continuation and clears the semaphore's owner when resuming it.
 */
public final class CancellableContinuationWrapper implements CancellableContinuation, Waiter {
    /**
     * The semaphore whose OWNER field is cleared on resume and which the cancellation handlers
     * release.
     */
    public final Semaphore owner;
    /**
     * The real continuation; all state and completion live here.
     */
    public final CancellableContinuationImpl delegate;

    public CancellableContinuationWrapper(Semaphore owner, CancellableContinuationImpl delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override // Waiter
    public final void invokeOnCancellation(Segment segment, int i) {
        // Registers the segment and slot with the delegate so that cancelling the waiter reaches
        // SemaphoreSegment.onCancellation for slot i.
        this.delegate.invokeOnCancellation(segment, i);
    }

    @Override // CancellableContinuation
    public final Object tryResume(Object value, Object idempotent, Function3 onCancellation) {
        // value must be Unit, or the cast throws.
        kotlin.Unit unit = (kotlin.Unit) value;
        CancellableContinuationImpl cancellableContinuationImpl = this.delegate;
        // The onCancellation argument is replaced by a kind 0 CancelHandler, which clears the
        // owner and releases if the coroutine is cancelled after this resume.
        Object token = cancellableContinuationImpl.tryResume(unit, idempotent, new CancelHandler(this.owner, this));
        // A non-null token means the resume claim succeeded, so the owner is cleared only then; a
        // null token leaves it untouched.
        if (token != null) {
            Semaphore.OWNER.set(this.owner, null);
        }
        return token;
    }

    @Override // CancellableContinuation
    public final CoroutineContext getContext() {
        return this.delegate.getContext();
    }

    @Override // CancellableContinuation
    public final void resume(Object value, Function3 onCancellation) {
        // The owner is cleared before resuming, so the woken coroutine never sees the previous
        // owner recorded.
        Semaphore.OWNER.set(this.owner, null);
        Callback callback = new Callback(this.owner, this);
        CancellableContinuationImpl cancellableContinuationImpl = this.delegate;
        // The delegate's own resume mode is kept, so dispatch behaves as if resumed directly.
        int i = cancellableContinuationImpl.resumeMode;
        // Kind 2 forwards the cancellation cause to a kind 0 Callback, which unlocks the owner if
        // the resumed coroutine is cancelled before it runs; the onCancellation argument is not
        // used.
        CancelHandler cancelHandler = new CancelHandler(2, callback);
        cancellableContinuationImpl.resumeImpl$kotlinx_coroutines_core(kotlin.Unit.INSTANCE, i, cancelHandler);
    }

    @Override // CancellableContinuation
    public final void completeResume(Object obj) {
        this.delegate.completeResume(obj);
    }

    @Override // kotlin.coroutines.Continuation
    public final void resumeWith(Object obj) {
        this.delegate.resumeWith(obj);
    }

    // The other members of CancellableContinuation go straight to the delegate.
    @Override // CancellableContinuation
    public final boolean isActive() {
        return this.delegate.isActive();
    }

    @Override // CancellableContinuation
    public final boolean isCompleted() {
        return this.delegate.isCompleted();
    }

    @Override // CancellableContinuation
    public final boolean isCancelled() {
        return this.delegate.isCancelled();
    }

    @Override // CancellableContinuation
    public final Object tryResume(Object value, Object idempotent) {
        return this.delegate.tryResume(value, idempotent);
    }

    @Override // CancellableContinuation
    public final Object tryResumeWithException(Throwable exception) {
        return this.delegate.tryResumeWithException(exception);
    }

    @Override // CancellableContinuation
    public final void initCancellability() {
        this.delegate.initCancellability();
    }

    @Override // CancellableContinuation
    public final boolean cancel(Throwable cause) {
        return this.delegate.cancel(cause);
    }

    @Override // CancellableContinuation
    public final void invokeOnCancellation(Function1 handler) {
        this.delegate.invokeOnCancellation(handler);
    }

    @Override // CancellableContinuation
    public final void resumeUndispatched(CoroutineDispatcher dispatcher, Object value) {
        this.delegate.resumeUndispatched(dispatcher, value);
    }

    @Override // CancellableContinuation
    public final void resumeUndispatchedWithException(CoroutineDispatcher dispatcher, Throwable exception) {
        this.delegate.resumeUndispatchedWithException(dispatcher, exception);
    }

    @Override // CancellableContinuation
    public final void resume(Object value, Function1 onCancellation) {
        this.delegate.resume(value, onCancellation);
    }
}
