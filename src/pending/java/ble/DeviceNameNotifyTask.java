/*
 * Sends a device's name to Flutter through FlutterCallbacks.notifyDeviceName. It is skipped when
 * the connection generation captured at creation is no longer current.
 */
package ble;

import android.bluetooth.BluetoothDevice;

import callbacks.ReplyCallback;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceNameNotifyTask implements Runnable {
    public final BlePeripheralManager manager;
    public final long connectionId;
    public final String deviceId;
    public final String detail;
    public final BluetoothDevice device;

    public DeviceNameNotifyTask(BlePeripheralManager manager, long connectionId, String deviceId, String detail, BluetoothDevice device) {
        this.manager = manager;
        this.connectionId = connectionId;
        this.deviceId = deviceId;
        this.detail = detail;
        this.device = device;
    }

    @Override
    public final void run() {
        BlePeripheralManager blePeripheralManager = this.manager;
        long connectionId = this.connectionId;
        if (!blePeripheralManager.registry.isCurrent(connectionId)) {
            return;
        }
        FlutterCallbacks flutterCallbacks = blePeripheralManager.callbacks;
        String deviceId = this.deviceId;
        // A null deviceId fails here with an exception instead of reaching the Flutter call.
        Intrinsics.checkNotNull(deviceId);
        // The name is read when the task runs, not when it was created, and may be null if the
        // system does not know it.
        String name = this.device.getName();
        ReplyCallback replyCallback = new ReplyCallback(20);
        flutterCallbacks.notifyDeviceName(deviceId, this.detail, false, name, replyCallback);
    }
}
