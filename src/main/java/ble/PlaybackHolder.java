package ble;

import app.ble.channel.ReleaseListener;

/**
 * The other version's name of the listener told when an audio track has been released
 * (app.dispatch2.DispatchRunnable kind 25 hands it to PlaybackRelease kind 29); the same listener as
 * ReleaseListener, which app.tasks.TaskRunnable kind 22 uses.
 */
public interface PlaybackHolder extends ReleaseListener {
}
