package app.playback.dispatch;

/**
 * A host whose pending update DispatchTask kind 2 runs. Nothing in the tree constructs that kind:
 * this is its payload type only; the update is the subclass's.
 */
public abstract class PluginHost {
    /** Applies the update that was pending. */
    public abstract void applyPendingUpdate();

    public static void runPendingUpdate(PluginHost host) {
        host.applyPendingUpdate();
    }
}
