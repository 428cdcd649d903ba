package analytics;

/**
 * An analytics event picked by kind, as DispatchTask (app.playback.dispatch) hands it to a
 * collector or an event queue (kinds 26 and 28, which nothing constructs).
 */
public final class AnalyticsEvent {
    public final int kind;

    public AnalyticsEvent(int kind) {
        this.kind = kind;
    }
}
