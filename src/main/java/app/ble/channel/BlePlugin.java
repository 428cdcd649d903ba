package app.ble.channel;

import android.os.Handler;
import android.os.Looper;

/**
 * The GATT-server layer of the peripheral side: its current dispatcher (also the process-wide
 * one, currentDispatcher) and whether it is closed or released. Read under lock.
 */
public final class BlePlugin {
    public static final Object lock = new Object();
    public static CallbackDispatcher currentDispatcher;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public CallbackDispatcher dispatcher;
    public boolean closed;
    public boolean released;

    public final boolean isCurrent(CallbackDispatcher call) {
        synchronized (lock) {
            return !closed && dispatcher == call && currentDispatcher == call;
        }
    }
}
