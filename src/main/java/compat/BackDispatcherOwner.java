package compat;

import androidx.activity.ComponentActivity;

/**
 * An activity whose back dispatcher runs the activity's own back handling when no callback takes
 * the event: DispatchTask (app.playback.dispatch) kind 21, which BackPressedCallbackFactory posts,
 * runs dispatchPending. The own handling is the subclass's.
 */
public abstract class BackDispatcherOwner extends ComponentActivity {
    /** The activity's back handling when no callback is enabled. */
    public abstract void onBackFallback();

    public static void dispatchPending(BackDispatcherOwner owner) {
        owner.onBackFallback();
    }
}
