/*
 * Runs a single asynchronous operation to its end: a start listener receives either the completed
 * value or a failure, and retirement listeners are released once the operation has ended. All
 * state lives in the public flags. Each entry point (startControllerForResult, complete, retire)
 * updates these flags and then calls drain, which re-checks them in a loop until no pass marks
 * them dirty. hasValidValue polls valueSource and turns a false or throwing answer into the sticky
 * hasError flag. The start callback ref, the retirement callback refTail and the final releaser
 * each run from here, and their exceptions are recorded rather than rethrown.
 */
package app.ble.channel;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import app.work.ParcelWriter;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class AdvertisingOperation {
    /**
     * Polled by hasValidValue and must return a Boolean; a false result or a throw permanently
     * sets hasError.
     */
    public final Function0 valueSource;
    /**
     * Invoked once with this operation from startControllerForResult while depth is raised; a
     * throw is stored in error.
     */
    public final Function1 ref;
    /**
     * Invoked by drain with the completed value and this operation once hasError is set; a throw
     * marks the operation finished.
     */
    public final Function2 refTail;
    /**
     * Run once, at the moment delivered becomes true and before the queued retirement listeners
     * receive Unit.
     */
    public final Function0 releaser;
    /**
     * Retirement listeners queued by retire; drain copies and clears the list before invoking
     * them, so callbacks that call retire do not disturb the iteration.
     */
    public final ArrayList listeners;
    /**
     * Set by startControllerForResult and cleared by drain just before it receives the value or a
     * failure, so it fires at most once.
     */
    public Function1 pendingListener;
    public boolean started;
    public boolean dirty;
    public boolean draining;
    public boolean attached;
    public boolean completed;
    public boolean notifying;
    public boolean finished;
    /**
     * Holds the first exception thrown by refTail, while failure holds the latest one.
     */
    public Throwable lastError;
    /**
     * First exception from any listener or the releaser; later ones do not replace it.
     */
    public Throwable callbackError;
    public int depth;
    public Object result;
    public Throwable error;
    /**
     * Never cleared here; once set, hasValidValue always answers false.
     */
    public boolean hasError;
    public Throwable failure;
    /**
     * Terminal: once true, drain does nothing and retire answers new listeners at once.
     */
    public boolean delivered;
    public boolean cancelled;

    public AdvertisingOperation(Function0 action, Function1 callback, Function2 block, Function0 action2) {
        this.valueSource = action;
        this.ref = callback;
        this.refTail = block;
        this.releaser = action2;
        this.listeners = new ArrayList<>();
    }

    /**
     * Works through the pending state until nothing changes any more; calls made while
     * draining only mark the state dirty and are picked up by the running loop.
     */
    public final void drain() {
        // Setting dirty first means a nested call, which returns at the next check, still makes
        // the running loop take another pass.
        dirty = true;
        if(draining) {
            return;
        }
        draining = true;
        try {
            while(dirty) {
                dirty = false;
                // Nothing is processed once delivered, or while depth is above zero during ref.invoke
                // or refTail.invoke. Those paths re-trigger a pass afterwards.
                if(delivered || depth != 0) {
                    continue;
                }
                // Called for its side effect: a false answer from valueSource sets hasError before
                // the branches below read it.
                hasValidValue();
                Object value = result;
                // notifying stays true after refTail runs; only retire with resetFailure clears it
                // again, and only after a reported failure.
                if(hasError && completed && value != null && !cancelled && !notifying && !finished) {
                    notifying = true;
                    depth++;
                    try {
                        refTail.invoke(value, this);
                    } catch(Throwable e) {
                        finished = true;
                        failure = e;
                        if(lastError != null) {
                            e = lastError;
                        }
                        lastError = e;
                    } finally {
                        depth--;
                        dirty = true;
                    }
                    continue;
                }

                // The start listener is answered once the operation has completed or failed, or
                // has become invalid before ref was ever called.
                if (pendingListener != null && (completed || error != null || hasError && !attached)) {
                    Function1 listener = pendingListener;
                    pendingListener = null;
                    Throwable cause = error;
                    if (cause == null) {
                        // Example: after complete("v", null) with valueSource still true, cause
                        // stays null and the listener receives "v"; had hasError been set instead,
                        // it receives a CancellationException failure.
                        if (!hasValidValue() || value == null) {
                            cause = new CancellationException("Advertising operation retired");
                        } else {
                            cause = null;
                        }
                    }
                    try {
                        Object outcome = cause == null ? value : ParcelWriter.toFailure(cause);
                        // The null check throws inside the try, so a null outcome is recorded in
                        // callbackError just like a throwing listener.
                        if (outcome == null) {
                            throw new IllegalStateException("Required value was null.");
                        }
                        listener.invoke(outcome);
                    } catch (Throwable e) {
                        if (callbackError != null) {
                            e = callbackError;
                        }
                        callbackError = e;
                        hasError = true;
                        dirty = true;
                    }
                    dirty = true;
                } else if (finished) {
                    Iterable pending = CollectionsKt.toList(listeners);
                    listeners.clear();
                    Throwable cause = failure;
                    if (cause == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    for (Object item : pending) {
                        Function1 callback = (Function1) item;
                        try {
                            callback.invoke(ParcelWriter.toFailure(cause));
                        } catch (Throwable e) {
                            if (callbackError != null) {
                                e = callbackError;
                            }
                            callbackError = e;
                            hasError = true;
                            dirty = true;
                        }
                    }
                } else {
                    // Example: attached and completed with "v", not cancelled, gives false, so
                    // listeners stay queued after refTail succeeds; when not attached it is always
                    // true.
                    boolean stopQueue = attached && (!completed || value != null && !cancelled) ? false : true;
                    if (hasError && stopQueue) {
                        // Set before any callback runs, so nested drain calls and later retire
                        // calls treat the operation as delivered.
                        delivered = true;
                        Iterable pending = CollectionsKt.toList(listeners);
                        listeners.clear();
                        try {
                            releaser.invoke();
                        } catch (Throwable e) {
                            if (callbackError != null) {
                                e = callbackError;
                            }
                            callbackError = e;
                            hasError = true;
                            dirty = true;
                        }
                        for (Object item : pending) {
                            Function1 callback = (Function1) item;
                            try {
                                callback.invoke(Unit.INSTANCE);
                            } catch (Throwable e) {
                                if (callbackError != null) {
                                    e = callbackError;
                                }
                                callbackError = e;
                                hasError = true;
                                dirty = true;
                            }
                        }
                    }
                }
            }
        } finally {
            draining = false;
        }
    }

    /**
     * Sets hasError, so retiring also invalidates the value; the listener is then either answered
     * at once if already delivered, or queued and drained.
     */
    public final void retire(boolean resetFailure, Function1 listener) {
        this.hasError = true;
        if (this.delivered) {
            try {
                listener.invoke(Unit.INSTANCE);
            } catch (Throwable e) {
                if (this.callbackError != null) {
                    e = this.callbackError;
                }
                this.callbackError = e;
                this.hasError = true;
                this.dirty = true;
            }
            return;
        }
        ArrayList arrayList = this.listeners;
        // Example: refTail threw, the finished pass answered and emptied listeners, and
        // retire(true, l) now clears finished so the next drain calls refTail again with l queued.
        if (resetFailure && this.finished && arrayList.isEmpty()) {
            this.finished = false;
            this.failure = null;
            if (!this.cancelled) {
                this.notifying = false;
            }
        }
        arrayList.add(listener);
        drain();
    }

    public final void startControllerForResult(Function1 listener) {
        // Single use: a second call throws before touching any state.
        if (this.started) {
            throw new IllegalStateException("Advertising operation already opened");
        }
        this.started = true;
        // An already invalid operation fails the listener immediately without calling ref.
        if (hasError || delivered) {
            try {
                Object failed = ParcelWriter.toFailure(new CancellationException("Advertising operation retired"));
                listener.invoke(failed);
            } catch (Throwable e) {
                if (this.callbackError != null) {
                    e = this.callbackError;
                }
                this.callbackError = e;
                this.hasError = true;
                this.dirty = true;
            }
            return;
        }
        this.pendingListener = listener;
        // valueSource answered false, so hasError is now set and the drain gives the pending
        // listener a CancellationException failure without ever calling ref.
        if (!hasValidValue()) {
            drain();
            return;
        }
        // attached keeps the start listener waiting for complete or an error instead of failing it
        // as never started.
        this.attached = true;
        // Raised during ref.invoke so drain calls made from inside it do nothing until the drain below.
        this.depth++;
        try {
            this.ref.invoke(this);
        } catch (Throwable e) {
            Throwable current = this.error;
            if (current != null) {
                e = current;
            }
            // An earlier error from complete takes precedence over the exception from ref.
            this.error = e;
            this.hasError = true;
        }
        this.depth--;
        // Picks up whatever ref did, such as calling complete synchronously.
        drain();
    }

    public final void complete(Object obj, Throwable cause) {
        // Only the first completion counts.
        if (this.delivered || this.completed) {
            return;
        }
        this.completed = true;
        this.result = obj;
        Throwable current = this.error;
        if (current == null) {
            current = cause;
        }
        this.error = current;
        // A null value counts as failure even without a cause; the start listener then gets a
        // CancellationException unless error is set.
        if (obj == null || cause != null) {
            this.hasError = true;
        }
        drain();
    }

    /**
     * Example: valueSource throwing gives false here and makes hasError permanent, so every later
     * call returns false without polling.
     */
    public final boolean hasValidValue() {
        boolean available;
        boolean valid = false;
        if (this.hasError || this.delivered) {
            return false;
        }
        try {
            available = (Boolean) this.valueSource.invoke();
        } catch (Throwable e) {
            available = false;
        }
        if (!available) {
            this.hasError = true;
        }
        if (available && !this.hasError && !this.delivered) {
            valid = true;
        }
        return valid;
    }
}
