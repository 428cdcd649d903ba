package app.discovery;

/**
 * Creates action handles for a trigger and its callback.
 */
public interface ActionBridge {
    boolean isAvailable();

    ActionMarker createHandle(Object trigger, callbacks.ActionCallback callback);

    // The names under which the UWB permission gate asks its driver.
    default boolean isActivityReady() {
        return isAvailable();
    }

    default boolean isForeground() {
        return isReady();
    }

    default ActionMarker requestAction(Object trigger, callbacks.ActionCallback callback) {
        return createHandle(trigger, callback);
    }

    boolean isReady();
}
