package app.ble.channel;

/**
 * The listener told when an audio track has been released (TaskRunnable kind 22 hands it to
 * DispatchTask kind 28, which sends the event through it as an EventQueue).
 */
public interface ReleaseListener extends EventQueue {
}
