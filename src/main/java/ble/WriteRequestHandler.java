/*
 * Adapts a two-argument function call of (device, bytes) into
 * BlePeripheralManager.handleWriteRequest. The worker, server, characteristic and confirm flag are
 * bound at construction.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;

import adapter.MultiTaskWorker;

import kotlin.jvm.functions.Function2;

public final class WriteRequestHandler implements Function2 {
    public final MultiTaskWorker worker;
    public final BluetoothGattServer server;
    public final BluetoothGattCharacteristic characteristic;
    public final boolean confirm;

    public WriteRequestHandler(MultiTaskWorker worker, BluetoothGattServer server, BluetoothGattCharacteristic characteristic, boolean confirm) {
        this.worker = worker;
        this.server = server;
        this.characteristic = characteristic;
        this.confirm = confirm;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Arguments are cast directly, so anything other than a BluetoothDevice and a byte array
        // throws ClassCastException.
        return BlePeripheralManager.handleWriteRequest(this.worker, this.server, this.characteristic, this.confirm, (BluetoothDevice) obj, (byte[]) obj2);
    }
}
