/*
 * Ties a recording to an armed flag backed by a RecordingFileHandle. dispatch runs a readiness
 * task and must always answer its consumer exactly once. checkPolicy reports whether recording may
 * continue. disarm runs at most once and finishes the RecordingSession reached through the sink
 * hook. Construction fails unless purposeAvailable() is true and the handle is usable.
 */
package app.recording;

import app.discovery.OwnerReleaseConsumer;
import app.discovery.PlatformBridge;
import app.discovery.RecordingOwner;
import app.dispatch2.DispatchRunnable;

import handles.RecordingFileHandle;

import hooks.ReleaseHook;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeRecordingGate {
    public final RecordingFileHandle platform;
    public final OwnerReleaseConsumer settings;
    public final AtomicBoolean armed = new AtomicBoolean(true);
    public final AtomicBoolean alive = new AtomicBoolean(true);
    public ReleaseHook sink;

    public NativeRecordingGate(
            RecordingFileHandle platform,
            OwnerReleaseConsumer settings) {
        if (!RecordingFileHandle.purposeAvailable()
                || !platform.isUsable()) {
            throw new IllegalStateException(
                    "Original native recording purpose unavailable");
        }
        this.platform = platform;
        this.settings = settings;
    }

    /**
     * The task runs inline when purposeAvailable() is true and is posted to the bridge handler
     * otherwise. If the post is refused or anything throws, the gate disarms and answers FALSE.
     * The complete flag is shared with the task, so the consumer never gets two answers.
     */
    public final void dispatch(RecordingConfirmation ready) {
        RecordingFileHandle host = platform;
        AtomicBoolean complete = new AtomicBoolean();
        DispatchRunnable task = new DispatchRunnable(this,
                complete, ready, 13);
        try {
            if (RecordingFileHandle.purposeAvailable()) {
                task.run();
                return;
            }
            if (((PlatformBridge) host.target).handler.post(task)) {
                return;
            }
        } catch (RuntimeException ignored) {
        }
        try {
            disarm();
        } catch (RuntimeException | Error ignored) {
        }
        if (complete.compareAndSet(false, true)) {
            ready.accept(Boolean.FALSE);
        }
    }

    public final boolean isArmed() {
        return armed.get() && alive.get();
    }

    public final void disarm() {
        // compareAndSet makes the session finish once even when disarm is called concurrently. The
        // hook is read under this object's lock.
        if (armed.compareAndSet(true, false)) {
            ReleaseHook collector;
            synchronized (this) {
                collector = sink;
            }
            if (collector != null) {
                RecordingSession activeRecording =
                        ((RecordingOwner) collector.target).recording;
                if (activeRecording != null) {
                    activeRecording.finish(true);
                }
            }
        }
    }

    /**
     * Must be called where purposeAvailable() holds. isArmed() is checked before and after
     * isUsable(), so a disarm that races with the usability check still gives false. An exception
     * counts as a refusal, and every refusal disarms the gate.
     */
    public final boolean checkPolicy() {
        if (!RecordingFileHandle.purposeAvailable()) {
            throw new IllegalStateException(
                    "Native policy requires its platform thread");
        }
        boolean permitted = false;
        try {
            if (isArmed() && platform.isUsable() && isArmed()) {
                permitted = true;
            }
        } catch (RuntimeException ignored) {
        }
        if (!permitted) disarm();
        return permitted;
    }
}
