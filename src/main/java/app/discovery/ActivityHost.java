/*
 * Abstraction of the foreground activity; NoActivityHost is the inactive implementation.
 */
package app.discovery;

public interface ActivityHost {
    ActionMarker requestAction(Object obj, callbacks.ActionCallback continuation);

    boolean isActivityReady();

    boolean isForeground();
}
