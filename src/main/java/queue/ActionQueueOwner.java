package queue;

import java.util.ArrayList;

/**
 * Owner of a queue of deferred actions that DispatchTask (app.playback.dispatch) kind 3 drains in
 * order while no blocker is set. Nothing in the tree constructs that kind: this is its payload
 * type only.
 */
public class ActionQueueOwner {
    public final ArrayList pendingActions = new ArrayList();
    /** While set, draining stops. */
    public Object blocker;
}
