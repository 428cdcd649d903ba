/*
 * Delivers one event to every listener in the set that has not been released. Unless the flag is
 * -1, it first adds the event's flag to the listener's pending flags, then marks the listener as
 * needing an end-of-round report. The set's iterator walks a snapshot, so listeners added or
 * removed during delivery do not disturb the loop.
 */
package app.events;

import java.util.concurrent.CopyOnWriteArraySet;

import app.listeners.EventAction;
import app.listeners.Listener;

/**
 * Sends one event to a snapshot of a CallbackDispatcher's listeners (kind 5), recording its flag
 * on each; -1 records no flag.
 */
public final class ListenerEventRunnable implements Runnable {
    public final CopyOnWriteArraySet listeners;
    public final int eventFlag;
    public final EventAction event;
    public final int kind;

    public ListenerEventRunnable(CopyOnWriteArraySet listeners, int eventFlag, EventAction event, int kind) {
        this.listeners = listeners;
        this.eventFlag = eventFlag;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public void run() {
        for (Object item : listeners) {
            Listener listener = (Listener) item;
            if (!listener.released) {
                if (eventFlag != -1) {
                    listener.flags.add(eventFlag);
                }
                // Set even when no flag was recorded, so the listener is still reported when the
                // round of events ends.
                listener.needsEvent = true;
                event.invoke(listener.target);
            }
        }
    }
}
