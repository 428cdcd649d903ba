/*
 * A lifecycle observer whose kind sets both its reaction and how target is cast. Kind 0 treats
 * target as an activity and cancels pending input events on its decor view at ON_STOP. Kind 1
 * forwards every event to FragmentHelper. Any other kind sets a StartTracker's started flag true
 * on ON_START and false on ON_STOP. A target of the wrong type fails with ClassCastException on
 * the first event.
 */
package compat;

import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import state.StartTracker;

public final class LifecycleEventHandler implements androidx.lifecycle.LifecycleEventObserver {
    public final int kind;
    public final Object target;

    public LifecycleEventHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        switch (this.kind) {
            case 0:
                FragmentActivity activity = (FragmentActivity) this.target;
                if (event == Lifecycle.Event.ON_STOP) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        // peekDecorView returns null if no decor view has been created, so none is
                        // created just to cancel input.
                        View peekDecorView = window.peekDecorView();
                        if (peekDecorView != null) {
                            peekDecorView.cancelPendingInputEvents();
                        }
                    }
                    return;
                }
                return;
            case 1:
                FragmentHelper.handleLifecycleEvent((FragmentActivity) this.target, owner, event);
                return;
            default:
                StartTracker tracker = (StartTracker) this.target;
                if (event == Lifecycle.Event.ON_START) {
                    tracker.started = true;
                    return;
                } else if (event == Lifecycle.Event.ON_STOP) {
                    tracker.started = false;
                    return;
                } else {
                    return;
                }
        }
    }
}
