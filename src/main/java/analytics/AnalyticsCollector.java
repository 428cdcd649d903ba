package analytics;

import androidx.media3.common.util.ListenerSet;

/**
 * An analytics collector as DispatchTask (app.playback.dispatch) kinds 24 and 26 use it: it sends
 * an event (by its flag) stamped with the current event time to its listeners, which kind 26
 * releases. Nothing in the tree constructs those kinds; the event time and the sending are the
 * subclass's.
 */
public abstract class AnalyticsCollector {
    public ListenerSet listeners;

    public abstract Object currentEventTime();

    public abstract void sendEvent(Object eventTime, int eventFlag, Object event);
}
