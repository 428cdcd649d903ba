/*
 * Reports whether the state captured when a RecordingSession was created is still live. The
 * generation must still be current and the manager must hold the same server and be ready. The
 * same service and characteristic objects must still be present, and advertising must still be on.
 * The result is returned as a Boolean on each invoke.
 */
package ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

import kotlin.jvm.functions.Function0;

public final class ServiceAdvertisingCheck implements Function0 {
    public final BlePeripheralManager manager;
    public final long connectionId;
    public final BluetoothGattServer server;
    public final UUID serviceUuid;
    public final BluetoothGattService service;
    public final UUID characteristicUuid;
    public final BluetoothGattCharacteristic characteristic;

    public ServiceAdvertisingCheck(BlePeripheralManager manager, long connectionId, BluetoothGattServer server, UUID serviceUuid, BluetoothGattService service, UUID characteristicUuid, BluetoothGattCharacteristic characteristic) {
        this.manager = manager;
        this.connectionId = connectionId;
        this.server = server;
        this.serviceUuid = serviceUuid;
        this.service = service;
        this.characteristicUuid = characteristicUuid;
        this.characteristic = characteristic;
    }

    @Override
    public final Object invoke() {
        boolean advertising;
        BlePeripheralManager blePeripheralManager = this.manager;
        // Unlike AdvertisingStateCheck, no advertiser instance is compared. A replaced advertiser
        // still passes as long as the state below reads ADVERTISING.
        if (blePeripheralManager.registry.isCurrent(this.connectionId) && blePeripheralManager.server == this.server && blePeripheralManager.isReady()) {
            BluetoothGattServer bluetoothGattServer = this.server;
            // Service and characteristic are compared by reference after a fresh lookup, so any
            // re-registration makes the result false.
            if (bluetoothGattServer.getService(this.serviceUuid) == this.service && this.service.getCharacteristic(this.characteristicUuid) == this.characteristic && blePeripheralManager.advertiserState == AdvertiserState.ADVERTISING) {
                advertising = true;
                return Boolean.valueOf(advertising);
            }
        }
        advertising = false;
        return Boolean.valueOf(advertising);
    }
}
