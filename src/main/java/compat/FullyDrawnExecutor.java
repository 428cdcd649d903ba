/*
 * An Executor that runs each submitted task during the next draw pass of the activity's decor
 * view. execute stores the task and requests a redraw, and onDraw runs it. The listener stops and
 * run removes it, via a post, once the activity has reported fully drawn or, with no task pending,
 * ten seconds of uptime have passed.
 */
package compat;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.concurrent.Executor;

import androidx.activity.FullyDrawnReporter;
import androidx.fragment.app.FragmentActivity;

import app.playback.dispatch.DispatchTask;

public final class FullyDrawnExecutor implements Executor, ViewTreeObserver.OnDrawListener, Runnable {
    public final FragmentActivity activity;
    public final long deadlineUptimeMs;
    public boolean listening;
    public Runnable pendingRunnable;

    public FullyDrawnExecutor(FragmentActivity activity) {
        this.activity = activity;
        // The deadline is ten seconds after construction, in uptime milliseconds.
        this.deadlineUptimeMs = SystemClock.uptimeMillis() + 10000;
    }

    /**
     * The listening flag keeps the same listener from being added twice.
     */
    public final void registerDrawListener(View view) {
        if (!this.listening) {
            this.listening = true;
            view.getViewTreeObserver().addOnDrawListener(this);
        }
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        // Only the latest runnable is kept; a task submitted before an earlier one ran replaces
        // it.
        this.pendingRunnable = runnable;
        View decorView = this.activity.getWindow().getDecorView();
        // invalidate must be called on the main thread, so other threads use postInvalidate.
        if (this.listening) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate();
                return;
            } else {
                decorView.postInvalidate();
                return;
            }
        }
        // With no draw listener registered, the work goes to a DispatchTask posted for the next
        // animation frame.
        decorView.postOnAnimation(new DispatchTask(20, this));
    }

    @Override
    public final void onDraw() {
        Runnable runnable = this.pendingRunnable;
        if (runnable != null) {
            runnable.run();
            this.pendingRunnable = null;
            FullyDrawnReporter fullyDrawnReporter = this.activity.getFullyDrawnReporter();
            boolean reported;
            reported = fullyDrawnReporter.isFullyDrawnReported();
            if (reported) {
                this.listening = false;
                this.activity.getWindow().getDecorView().post(this);
                return;
            }
            return;
        }
        // With nothing pending, the listener removes itself once the deadline has passed.
        if (SystemClock.uptimeMillis() > this.deadlineUptimeMs) {
            this.listening = false;
            this.activity.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
