/*
 * Reports whether the state captured when a MultiTaskWorker was created is still live. The
 * generation must still be current, and the manager must hold the same server and advertiser
 * instances and be ready. The server must still return the same service and characteristic
 * objects, and advertising must still be on. The result is returned as a Boolean and re-evaluated
 * on every invoke.
 */
package ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeAdvertiser;

import java.util.UUID;

import kotlin.jvm.functions.Function0;

public final class AdvertisingStateCheck implements Function0 {
    public final BlePeripheralManager manager;
    public final long connectionId;
    public final BluetoothGattServer server;
    public final BluetoothLeAdvertiser advertiser;
    public final UUID serviceUuid;
    public final BluetoothGattService service;
    public final UUID characteristicUuid;
    public final BluetoothGattCharacteristic characteristic;

    public AdvertisingStateCheck(BlePeripheralManager manager, long connectionId, BluetoothGattServer server, BluetoothLeAdvertiser advertiser, UUID serviceUuid, BluetoothGattService service, UUID characteristicUuid, BluetoothGattCharacteristic characteristic) {
        this.manager = manager;
        this.connectionId = connectionId;
        this.server = server;
        this.advertiser = advertiser;
        this.serviceUuid = serviceUuid;
        this.service = service;
        this.characteristicUuid = characteristicUuid;
        this.characteristic = characteristic;
    }

    @Override
    public final Object invoke() {
        boolean active;
        BlePeripheralManager blePeripheralManager = this.manager;
        // These are reference comparisons, so a recreated server or advertiser with the same
        // configuration still counts as changed and yields false.
        if (blePeripheralManager.registry.isCurrent(this.connectionId) && blePeripheralManager.server == this.server && blePeripheralManager.isReady() && blePeripheralManager.advertiser == this.advertiser) {
            BluetoothGattServer bluetoothGattServer = this.server;
            // The service is fetched from the server again, so a removed or re-added service gives
            // null or a different object and the check fails.
            if (bluetoothGattServer.getService(this.serviceUuid) == this.service && this.service.getCharacteristic(this.characteristicUuid) == this.characteristic && blePeripheralManager.advertiserState == AdvertiserState.ADVERTISING) {
                active = true;
                return Boolean.valueOf(active);
            }
        }
        active = false;
        return Boolean.valueOf(active);
    }
}
