package app.listeners;

import androidx.media3.common.FlagSet;

/** One listener of a CallbackDispatcher, with the event flags it has been sent since its last iteration end. */
public final class Listener {
    public final Object target;
    public FlagSet.Builder flags = new FlagSet.Builder();
    public boolean needsEvent;
    public boolean released;

    public Listener(Object target) {
        this.target = target;
    }
}
