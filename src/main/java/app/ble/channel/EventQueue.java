package app.ble.channel;

/**
 * A queue that sends an event (by its flag, -1 for none) to its listeners; DispatchTask
 * (app.playback.dispatch) kind 28 sends one when an audio track is released.
 */
public interface EventQueue {
    void send(int eventFlag, Object event);
}
