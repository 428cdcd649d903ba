/*
 * Drives one asynchronous operation through a fixed life cycle guarded by a condition that is
 * checked again on every step. start runs the start action once and keeps the caller's completion,
 * resolve records the single outcome, and await marks the job as finishing and queues a waiter.
 * All of them end in drain, which applies whichever transition the flags allow: call invokeAction
 * on a result, answer the completion, fail waiters after a cancel, or mark the job done and call
 * finishAction. Exceptions thrown by these callbacks are caught and stored in fields.
 */
package ble;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public final class CompletionJob {

    /**
     * Polled by checkCondition; a false value or a throw sets finished, which this class never
     * clears.
     */
    public final kotlin.jvm.functions.Function0 condition;
    /**
     * First failure from the start action or from resolve; a later one does not overwrite it.
     */
    public Throwable failure;
    public Throwable primaryError;

    public final kotlin.jvm.functions.Function1 onComplete;

    public final kotlin.jvm.functions.Function2 invokeAction;

    public final kotlin.jvm.functions.Function0 finishAction;
    public Object result;
    public kotlin.jvm.functions.Function1 completion;
    /**
     * Completions queued by await; all of them are answered together, either with cancelCause or
     * with success once the job is done.
     */
    public final ArrayList waiters;
    public boolean opened;
    public boolean started;
    public boolean finished;
    public boolean done;
    public boolean resolved;
    public boolean cancelRequested;
    public boolean cancelled;
    public Throwable cancelCause;
    public boolean invoking;
    /**
     * Non-zero while onComplete or invokeAction runs; state changed from inside those calls is
     * applied by the drain that follows once depth is back to zero.
     */
    public int depth;
    /**
     * First exception thrown by the completion, a waiter or finishAction; recording it also sets
     * finished.
     */
    public Throwable secondaryError;
    public boolean draining;
    public boolean rerun;

    public CompletionJob(kotlin.jvm.functions.Function0 condition, kotlin.jvm.functions.Function1 onComplete, kotlin.jvm.functions.Function2 invokeAction, kotlin.jvm.functions.Function0 finishAction) {
        this.condition = condition;
        this.onComplete = onComplete;
        this.invokeAction = invokeAction;
        this.finishAction = finishAction;
        this.waiters = new ArrayList();
    }

    // Runs pending state transitions until nothing asks for another pass; re-entrant calls only request a rerun.
    public final void drain() {
        this.rerun = true;
        if (this.draining) {
            return;
        }
        this.draining = true;
        try {
            while (this.rerun) {
                this.rerun = false;
                // Nothing changes after done, and nothing runs while a callback holds depth above
                // zero.
                if (this.done || this.depth != 0) {
                    break;
                }
                // Called for its side effect: a failing condition sets finished before the
                // branches below read it.
                checkCondition();
                Object currentResult = this.result;
                boolean finished = this.finished;
                // invoking stays true after invokeAction returns, so it is not called again unless
                // await clears invoking after a cancel.
                if (finished && this.resolved && currentResult != null && !this.cancelRequested && !this.invoking && !this.cancelled) {
                    this.invoking = true;
                    this.depth++;
                    try {
                        this.invokeAction.invoke(currentResult, this);
                    } catch (Throwable e) {
                        Throwable primaryError = this.primaryError;
                        this.cancelled = true;
                        this.cancelCause = e;
                        this.primaryError = primaryError != null ? primaryError : e;
                    }
                    this.depth--;
                    this.rerun = true;
                } else {
                    kotlin.jvm.functions.Function1 completion = this.completion;
                    // The completion is answered once, as soon as an outcome exists or the job
                    // wound down before the start action ran.
                    if (completion != null && (this.resolved || this.failure != null || (finished && !this.started))) {
                        this.completion = null;
                        Throwable failure = this.failure;
                        // A missing result or a condition that no longer holds turns into a
                        // CancellationException; e.g. start with a false condition sets finished
                        // while started is false, so this pass sends the completion that
                        // exception.
                        if (failure == null && (!checkCondition() || currentResult == null)) {
                            failure = new CancellationException("Advertising operation retired");
                        }
                        try {
                            Object value;
                            if (failure == null) {
                                if (currentResult == null) {
                                    throw new IllegalStateException("Required value was null.");
                                }
                                value = currentResult;
                            } else {
                                value = kotlin.ResultKt.createFailure(failure);
                            }
                            completion.invoke(value);
                        } catch (Throwable th2) {
                            Throwable secondaryError = this.secondaryError;
                            this.secondaryError = secondaryError != null ? secondaryError : th2;
                            this.finished = true;
                            this.rerun = true;
                        }
                        this.rerun = true;
                    } else if (this.cancelled) {
                        // waiters is emptied before the callbacks run, so a waiter added from
                        // inside one of them waits for a later transition.
                        ArrayList copy = this.waiters;
                        Iterable<kotlin.jvm.functions.Function1> iterable = kotlin.collections.CollectionsKt.toList(copy);
                        copy.clear();
                        Throwable cause = this.cancelCause;
                        if (cause == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        for (kotlin.jvm.functions.Function1 waiter : iterable) {
                            try {
                                waiter.invoke(kotlin.ResultKt.createFailure(cause));
                            } catch (Throwable th3) {
                                Throwable secondaryError = this.secondaryError;
                                this.secondaryError = secondaryError != null ? secondaryError : th3;
                                this.finished = true;
                                this.rerun = true;
                            }
                        }
                    } else {
                        // Continuing the false-condition example: started is false and finished is
                        // true, so this pass sets done, calls finishAction and answers every
                        // queued waiter with success.
                        boolean idle = !this.started || (this.resolved && (currentResult == null || this.cancelRequested));
                        if (finished && idle) {
                            this.done = true;
                            ArrayList copy = this.waiters;
                            Iterable<kotlin.jvm.functions.Function1> iterable = kotlin.collections.CollectionsKt.toList(copy);
                            copy.clear();
                            try {
                                this.finishAction.invoke();
                            } catch (Throwable th2) {
                                Throwable secondaryError = this.secondaryError;
                                this.secondaryError = secondaryError != null ? secondaryError : th2;
                                this.finished = true;
                                this.rerun = true;
                            }
                            for (kotlin.jvm.functions.Function1 waiter : iterable) {
                                try {
                                    waiter.invoke(kotlin.Unit.INSTANCE);
                                } catch (Throwable th3) {
                                    Throwable secondaryError = this.secondaryError;
                                    this.secondaryError = secondaryError != null ? secondaryError : th3;
                                    this.finished = true;
                                    this.rerun = true;
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            this.draining = false;
        }
    }

    public final void await(boolean cancelCurrent, kotlin.jvm.functions.Function1 completion) {
        this.finished = true;
        if (this.done) {
            try {
                completion.invoke(kotlin.Unit.INSTANCE);
            } catch (Throwable th) {
                Throwable secondaryError = this.secondaryError;
                if (secondaryError != null) {
                    th = secondaryError;
                }
                this.secondaryError = th;
                this.finished = true;
                this.rerun = true;
            }
            return;
        }
        // With cancelCurrent and no other waiter, an earlier cancel is forgotten so this waiter is
        // not failed with the old cause; invoking is also cleared unless a cancel was requested,
        // which lets invokeAction run again.
        if (cancelCurrent && this.cancelled && this.waiters.isEmpty()) {
            this.cancelled = false;
            this.cancelCause = null;
            if (!this.cancelRequested) {
                this.invoking = false;
            }
        }
        this.waiters.add(completion);
        drain();
    }

    public final void start(kotlin.jvm.functions.Function1 completion) {
        // A job can be started only once; a second call throws instead of replacing the stored
        // completion.
        if (this.opened) {
            throw new IllegalStateException("Advertising operation already opened");
        }
        this.opened = true;
        // A job already told to finish never runs its start action; the completion gets a
        // CancellationException straight away.
        if (this.finished || this.done) {
            try {
                completion.invoke(kotlin.ResultKt.createFailure(new CancellationException("Advertising operation retired")));
            } catch (Throwable th) {
                Throwable previous = this.secondaryError;
                if (previous != null) {
                    th = previous;
                }
                this.secondaryError = th;
                this.finished = true;
                this.rerun = true;
            }
            return;
        }
        this.completion = completion;
        // If the condition already fails, the start action is skipped and drain answers the
        // completion with a cancellation.
        if (!checkCondition()) {
            drain();
            return;
        }
        this.started = true;
        this.depth++;
        try {
            this.onComplete.invoke(this);
        } catch (Throwable th) {
            Throwable previous = this.failure;
            if (previous != null) {
                th = previous;
            }
            this.failure = th;
            this.finished = true;
        }
        this.depth--;
        drain();
    }

    public final void resolve(Object result, Throwable failure) {
        if (this.done || this.resolved) {
            return;
        }
        this.resolved = true;
        this.result = result;
        Throwable current = this.failure;
        this.failure = current == null ? failure : current;
        // A null result or any failure ends the job; a result with no failure keeps it running
        // until await or the condition ends it.
        if (result == null || failure != null) {
            this.finished = true;
        }
        drain();
    }

    public final boolean checkCondition() {
        if (this.finished || this.done) {
            return false;
        }
        boolean ctrl = false;
        try {
            ctrl = (Boolean) this.condition.invoke();
        } catch (Throwable th) {
            // a failing condition counts as false
        }
        if (!ctrl) {
            this.finished = true;
        }
        if (ctrl) {
            if (!this.finished) {
                return !this.done;
            }
            return false;
        }
        return false;
    }
}
