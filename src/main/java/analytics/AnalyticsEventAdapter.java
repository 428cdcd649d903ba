package analytics;

/**
 * An analytics event picked by kind, as DispatchTask (app.playback.dispatch) hands it to a
 * collector or an event queue (kinds 26 and 28, which nothing constructs).
 */
public final class AnalyticsEventAdapter {
    public final int kind;

    public AnalyticsEventAdapter(int kind) {
        this.kind = kind;
    }
}
