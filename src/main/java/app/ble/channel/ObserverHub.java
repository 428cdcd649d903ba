package app.ble.channel;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The registry of the GATT-server dispatchers and the device states they serve. Its state and the
 * process-wide current token are read and changed under lock.
 */
public final class ObserverHub {
    public static final Object lock = new Object();
    public static Token currentToken;

    public final Set<CallbackDispatcher> dispatchers = new LinkedHashSet<>();
    public final LinkedHashMap<String, DeviceState> devices = new LinkedHashMap<>();
    public Object activeToken;
    public boolean disabled;

    public final void unregister(CallbackDispatcher dispatcher) {
        synchronized (lock) {
            dispatchers.remove(dispatcher);
        }
    }

    /** Drops the device state, if it is still the one held under its id. */
    public final void release(DeviceState device) {
        synchronized (lock) {
            if (devices.get(device.deviceId) == device) {
                devices.remove(device.deviceId);
            }
        }
    }
}
