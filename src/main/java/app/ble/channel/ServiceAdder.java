package app.ble.channel;

import android.bluetooth.BluetoothGattService;

/**
 * Adds a service to the GATT server for a GATT service holder (semaphore.Callback kind 9); answers
 * whether the server took it, as a Boolean.
 */
public interface ServiceAdder {
    Object add(BluetoothGattService service);
}
