package app.handlers;

import app.playback.dispatch.DispatchTask;

/**
 * The other version's posted release event (its kind 29, which app.dispatch2.DispatchRunnable kind 25
 * posts on the track's handler): tells the listener that the audio track was released, as
 * DispatchTask (app.playback.dispatch) kind 28 does for app.tasks.TaskRunnable kind 22.
 */
public final class PlaybackRelease implements Runnable {
    public final int kind;
    public final Object listener;

    public PlaybackRelease(int kind, Object listener) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override
    public void run() {
        new DispatchTask(28, listener).run();
    }
}
