package app.listeners;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArraySet;

import app.ble.channel.CallbackDispatcher;

/**
 * The message callback of a CallbackDispatcher's handler (kind 0): message 1 ends a round of
 * events, and each listener that got events hears which ones.
 */
public final class Dispatcher implements Handler.Callback {
    public final int kind;
    public final CallbackDispatcher owner;

    public Dispatcher(int kind, CallbackDispatcher owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(Message message) {
        IterationListener iterationListener = (IterationListener) owner.dispatchListener;
        for (Object item : (CopyOnWriteArraySet) owner.listeners) {
            Listener listener = (Listener) item;
            if (!listener.released && listener.needsEvent) {
                listener.needsEvent = false;
                iterationListener.onFinished(listener.target, listener.flags.build());
                listener.flags = new androidx.media3.common.FlagSet.Builder();
            }
        }
        return true;
    }
}
