package app.ble.channel;

import android.bluetooth.BluetoothGattService;

/**
 * Reports, on the plugin's handler, the GATT server's answer to adding a service that no pending
 * call waits for: errorMessage is null when the service was added.
 */
public final class ServiceAddedTask implements Runnable {
    public final BleController controller;
    public final long sessionId;
    public final BluetoothGattService service;
    public final String errorMessage;

    public ServiceAddedTask(BleController controller, long sessionId, BluetoothGattService service, String errorMessage) {
        this.controller = controller;
        this.sessionId = sessionId;
        this.service = service;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if (errorMessage != null) {
            UniversalBleLogger.error(errorMessage + ": " + service.getUuid());
        } else {
            UniversalBleLogger.debug("Service added: " + service.getUuid());
        }
    }
}
