/*
 * Ties a FeedbackController to a lifecycle owner. Resume sets focused from isActivityResumed.
 * Pause and stop both clear focused and then retire the current session. Destroy detaches the
 * controller.
 */
package app.discovery;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ForegroundObserver implements DefaultLifecycleObserver {
    public final FeedbackController session;

    public ForegroundObserver(FeedbackController session) {
        this.session = session;
    }

    @Override
    public final void onDestroy(LifecycleOwner owner) {
        this.session.detach();
    }

    @Override
    public final void onPause(LifecycleOwner owner) {
        FeedbackController feedbackController = this.session;
        // focused is cleared before retireCurrentSession runs, so that call already sees the
        // controller as unfocused.
        feedbackController.focused.set(false);
        feedbackController.retireCurrentSession();
    }

    @Override
    public final void onResume(LifecycleOwner owner) {
        FeedbackController feedbackController = this.session;
        // Resume does not simply set true. The flag follows isActivityResumed, so it can stay
        // false after this callback.
        feedbackController.focused.set(feedbackController.isActivityResumed());
    }

    @Override
    public final void onStop(LifecycleOwner owner) {
        FeedbackController feedbackController = this.session;
        feedbackController.focused.set(false);
        feedbackController.retireCurrentSession();
    }
}
