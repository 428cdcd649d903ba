package events;

/**
 * An analytics event picked by kind, as DispatchTask (app.playback.dispatch) kind 24 (which
 * nothing constructs) hands it to a collector.
 */
public final class EventInvoker {
    public final int kind;

    public EventInvoker(int kind) {
        this.kind = kind;
    }
}
