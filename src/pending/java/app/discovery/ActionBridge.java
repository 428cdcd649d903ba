package app.discovery;

/**
 * Creates action handles for a trigger and its callback.
 */
public interface ActionBridge {
    boolean isAvailable();

    ActionMarker createHandle(Object trigger, B5.u_2 callback);

    boolean isReady();
}
