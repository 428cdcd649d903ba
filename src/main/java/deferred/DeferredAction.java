package deferred;

/**
 * One queued action of an ActionQueueOwner (DispatchTask kind 3 of app.playback.dispatch).
 */
public final class DeferredAction {
    public final Runnable action;

    public DeferredAction(Runnable action) {
        this.action = action;
    }
}
