/*
 * ActivityHost used when no activity is available. It reports neither ready nor foreground, and
 * any requestAction call fails with IllegalStateException.
 */
package app.discovery;

public final class NoActivityHost implements ActivityHost {
    public NoActivityHost() {
    }

    @Override // app.discovery.ActivityHost
    public boolean isActivityReady() {
        return false;
    }

    @Override // app.discovery.ActivityHost
    public boolean isForeground() {
        return false;
    }

    @Override // app.discovery.ActivityHost
    public ActionMarker requestAction(Object obj, callbacks.ActionCallback continuation) {
        throw new IllegalStateException("No foreground activity");
    }
}
