package ble;

import android.bluetooth.BluetoothDevice;

/**
 * One delivery to a connected device within a GattServerSession, registered there under its key;
 * it ends completed, cancelled or with an error.
 */
public final class GattDispatcher {
    public final Object key;
    public final BluetoothDevice device;
    public boolean cancelled;
    public boolean completed;
    public Throwable error;

    public GattDispatcher(Object key, BluetoothDevice device) {
        this.key = key;
        this.device = device;
    }
}
