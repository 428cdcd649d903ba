package app.listeners;

import androidx.media3.common.FlagSet;

/** Told, for each listener, which events it got once a round of events ends. */
public interface IterationListener {
    void onFinished(Object listener, FlagSet flags);
}
