package compat;

import android.view.View;
import android.view.Window;

import androidx.fragment.app.L_2;
import androidx.lifecycle.m_2;
import androidx.lifecycle.t_2;

import state.StartTracker;

public final class LifecycleEventHandler implements androidx.lifecycle.r_2 {
    public final int kind;
    public final Object target;

    public LifecycleEventHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // androidx.lifecycle.r_2
    public final void a(t_2 owner, m_2 event) {
        // target is cast by kind: an activity for 0 and a StartTracker for any kind above 1. A
        // mismatched target throws ClassCastException.
        switch (this.kind) {
            case 0:
                L_2 activity = (L_2) this.target;
                // On stop, input events still queued for the window are cancelled. peekDecorView
                // avoids creating the decor view just for this.
                if (event == m_2.ON_STOP) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        View peekDecorView = window.peekDecorView();
                        if (peekDecorView != null) {
                            peekDecorView.cancelPendingInputEvents();
                        }
                    }
                    return;
                }
                return;
            case 1:
                FragmentHelper.handleLifecycleEvent((L_2) this.target, owner, event);
                return;
            default:
                StartTracker tracker = (StartTracker) this.target;
                // started is true between ON_START and ON_STOP; other events leave it unchanged.
                if (event == m_2.ON_START) {
                    tracker.started = true;
                    return;
                } else if (event == m_2.ON_STOP) {
                    tracker.started = false;
                    return;
                } else {
                    return;
                }
        }
    }
}
