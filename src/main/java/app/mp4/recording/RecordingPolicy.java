/*
 * Tracks whether native recording is still permitted and gates recording sessions on it. The
 * constructor requires the platform thread and a current purpose; confirmOnPlatform delivers a
 * PlatformConfirmation on that thread, and isPolicyActive rechecks the grant before changes.
 * disable revokes the grant once and retires whatever session the bound source points to, so a
 * failed post or a failed recheck both end that session.
 */
package app.mp4.recording;

import app.discovery.LocalMediaPlugin;
import app.discovery.RecordingBinding;
import app.discovery.SessionReleaseListener;
import app.platform.MainThread;
import app.sources.ByteSource;
import app.tasks.TaskRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

/** Holds the native recording eligibility state and rechecks it on the platform thread. */
public final class RecordingPolicy {
    public ByteSource source;
    public final AtomicBoolean allowed = new AtomicBoolean(true);
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final MainThread nativeRecording;
    public final SessionReleaseListener listener;

    /** Captures the current native recording purpose. */
    public RecordingPolicy(MainThread nativeRecording, SessionReleaseListener listener) {
        if (!MainThread.isPlatformThread() || !nativeRecording.isCurrent()) {
            throw new IllegalStateException("Original native recording purpose unavailable");
        }
        this.nativeRecording = nativeRecording;
        this.listener = listener;
    }

    /** Runs the confirmation on the platform thread, or reports failure when it cannot be posted. */
    public final void confirmOnPlatform(PlatformConfirmation confirmation) {
        MainThread mainThread = nativeRecording;
        AtomicBoolean completed = new AtomicBoolean();
        // The completed flag is also handed to the task, and the failure path below delivers false
        // only if that flag is still unset.
        Runnable task = new TaskRunnable(this, completed, confirmation, 10);
        try {
            if (MainThread.isPlatformThread()) {
                task.run();
                return;
            }
            if (((LocalMediaPlugin) mainThread.receiver).getMainHandler().post(task)) {
                return;
            }
        } catch (RuntimeException error) {
        }
        // A rejected post and an exception while posting both land here. Disabling first retires
        // the bound session, and only then is the confirmation told false.
        try {
            disable();
        } catch (RuntimeException | Error error) {
            // Ignored; the confirmation still reports failure.
        }
        if (completed.compareAndSet(false, true)) {
            confirmation.accept(Boolean.FALSE);
        }
    }

    public final boolean isEnabled() {
        return allowed.get() && active.get();
    }

    /** Revokes the grant once and retires the bound recording session. */
    public final void disable() {
        // The compare-and-set makes revocation happen once; later calls do nothing, even if a
        // session was bound afterwards.
        if (allowed.compareAndSet(true, false)) {
            ByteSource current;
            synchronized (this) {
                current = source;
            }
            if (current != null) {
                RecordingSession session = ((RecordingBinding) current.target).binding;
                if (session != null) session.retire(true);
            }
        }
    }

    /** Rechecks active grant state before every native recording mutation. */
    public final boolean isPolicyActive() {
        MainThread mainThread = this.nativeRecording;

        if (!MainThread.isPlatformThread()) {
            throw new IllegalStateException("Native policy requires its platform thread");
        }

        boolean isActive = false;

        try {
            // isEnabled is checked on both sides of isCurrent, so a revocation during that call
            // still yields false. An exception from any of these checks counts as inactive.
            if (this.isEnabled() && mainThread.isCurrent() && this.isEnabled()) {
                isActive = true;
            }
        } catch (RuntimeException error) {
        }

        // An inactive result also revokes the grant, so every later check fails too.
        if (!isActive) {
            this.disable();
        }

        return isActive;
    }
}
