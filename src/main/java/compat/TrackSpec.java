package compat;

/** Built around a back-press dispatcher by app.sqlite.TaskRunner kind 17. */
public final class TrackSpec {
    public final DeferredCallback dispatcher;

    public TrackSpec(DeferredCallback dispatcher) {
        this.dispatcher = dispatcher;
    }
}
