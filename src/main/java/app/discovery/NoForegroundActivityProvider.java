/*
 * ActionBridge that always reports neither ready nor available and throws IllegalStateException
 * from createHandle instead of returning a handle.
 */
package app.discovery;

import callbacks.ActionCallback;

public final class NoForegroundActivityProvider implements ActionBridge {
    public final boolean isReady() {
        return false;
    }

    public final ActionMarker createHandle(Object obj, ActionCallback actionCallback) {
        throw new IllegalStateException("No foreground activity");
    }

    public final boolean isAvailable() {
        return false;
    }
}
