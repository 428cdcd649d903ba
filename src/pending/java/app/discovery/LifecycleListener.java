/*
 * Keeps a FeedbackController in step with its activity's lifecycle, as FocusListener does with
 * window focus: resuming sets the active flag from isInteractive, pausing or stopping clears it
 * and ends the current feedback, and destroying the activity detaches the controller.
 */
package app.discovery;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleListener implements DefaultLifecycleObserver {
    public final FeedbackController feedback;

    public LifecycleListener(FeedbackController feedback) {
        this.feedback = feedback;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        this.feedback.active.set(this.feedback.isInteractive());
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        this.feedback.active.set(false);
        this.feedback.endCurrent();
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {
        this.feedback.active.set(false);
        this.feedback.endCurrent();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        this.feedback.detach();
    }
}
