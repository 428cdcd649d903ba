/*
 * Carries a notify or indicate subscription change from the GATT server callback to the plugin's
 * handler. There it is passed to the Flutter-side callbacks only if the server generation that
 * captured it is still current.
 */
package ble;

import android.bluetooth.BluetoothDevice;

import reply.ReplyCallback;

public final class NotifyStateRunnable implements Runnable {
    public final PeripheralPlugin server;
    public final long requestId;
    public final String address;
    public final String characteristicUuid;
    public final boolean enabled;
    public final BluetoothDevice device;

    public NotifyStateRunnable(PeripheralPlugin peripheralPlugin, long requestId, String address, String characteristicUuid, boolean enabled, BluetoothDevice bluetoothDevice) {
        this.server = peripheralPlugin;
        this.requestId = requestId;
        this.address = address;
        this.characteristicUuid = characteristicUuid;
        this.enabled = enabled;
        this.device = bluetoothDevice;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PeripheralPlugin peripheralPlugin = this.server;
        // Drops the event when serverGeneration no longer accepts requestId, so a change seen by
        // an earlier server is not reported.
        if (!peripheralPlugin.serverGeneration.isCurrent(this.requestId)) {
            return;
        }
        peripheralPlugin.callbacks.onNotifyStateChanged(this.address, this.characteristicUuid, this.enabled, this.device.getName(), new ReplyCallback(22));
    }
}
