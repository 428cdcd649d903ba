package player;

import analytics.AnalyticsCollector;

/**
 * The player whose analytics collector DispatchTask (app.playback.dispatch) kind 24 notifies.
 * Nothing in the tree constructs that kind: this is its payload type with the member it reads.
 */
public abstract class PlayerImpl {
    public AnalyticsCollector analyticsCollector;
}
