package app.ble.channel;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Per-GATT connection state: result, flags and the queue of pending callbacks.
 */
public final class ConnectionState {
    /**
     * ConnectAction reads and changes result and pendingCallbacks only while holding this object's
     * lock. A null result means none yet.
     */
    public Object result;
    public boolean completed;
    public final Handler handler;
    public Throwable error;
    public final ArrayList pendingCallbacks;
    public boolean cancelled;

    public ConnectionState(Handler handler) {
        this.handler = handler;
        pendingCallbacks = new ArrayList<>();
    }
}
