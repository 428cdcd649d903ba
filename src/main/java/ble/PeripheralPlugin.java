package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import app.ble.channel.BleController;
import app.ble.channel.UniversalBlePeripheralCallback;

/**
 * The peripheral side of the BLE plugin under the name the A-line classes use: the same object
 * is the BleController the B-line classes reach. It also keeps the queue of notifications in
 * flight to the centrals.
 */
public final class PeripheralPlugin extends BleController {
    public final NotificationQueue notifications = new NotificationQueue();

    public PeripheralPlugin(Context context, BluetoothManager bluetoothManager, UniversalBlePeripheralCallback callback) {
        super(context, bluetoothManager, callback);
    }

    public final void handleConnectionStateChange(BluetoothDevice device, int status, int newState) {
        handleConnectionState(device, status, newState);
    }
}
