/*
 * Forwards activity lifecycle events to one of two targets chosen by kind: a NavigationController
 * for kind 0, or a UwbChannelHandler for any other kind. Pause and stop are handled the same way,
 * and destroy runs the target's final teardown.
 */
package app.discovery;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleHandler implements DefaultLifecycleObserver {

    /**
     * Decides how target is cast. A target of the wrong type for its kind throws
     * ClassCastException on the first event.
     */
    public final int kind;
    public final java.lang.Object target;

    public LifecycleHandler(int i, java.lang.Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onDestroy(final LifecycleOwner lifecycleOwner) {
        switch (this.kind) {
            case 0:
                ((NavigationController) this.target).destroy();
                return;
            default:
                ((UwbChannelHandler) this.target).detachActivity();
                return;
        }
    }

    @Override
    public final void onPause(final LifecycleOwner lifecycleOwner) {
        switch (this.kind) {
            case 0:
                ((NavigationController) this.target).endCurrent();
                return;
            default: {
                final UwbChannelHandler uwbChannelHandler = (UwbChannelHandler) this.target;
                // A current session is reported as ended only while it is still active.
                // endIfInactive runs in every case, with or without a session.
                SessionState activeSession = uwbChannelHandler.currentSession;
                if (activeSession != null) {
                    if (!activeSession.session.isActive()) {
                        activeSession = null;
                    }
                    if (activeSession != null) {
                        uwbChannelHandler.notifyEnded(activeSession);
                    }
                }
                uwbChannelHandler.endIfInactive();
                return;
            }
        }
    }

    @Override
    public final void onStop(final LifecycleOwner owner) {
        switch (this.kind) {
            case 0:
                ((NavigationController) this.target).endCurrent();
                return;
            default: {
                final UwbChannelHandler uwbChannelHandler = (UwbChannelHandler) this.target;
                // Repeats the onPause steps, so stopping without a prior pause still ends an
                // active session.
                SessionState activeSession = uwbChannelHandler.currentSession;
                if (activeSession != null) {
                    if (!activeSession.session.isActive()) {
                        activeSession = null;
                    }
                    if (activeSession != null) {
                        uwbChannelHandler.notifyEnded(activeSession);
                    }
                }
                uwbChannelHandler.endIfInactive();
                return;
            }
        }
    }
}
