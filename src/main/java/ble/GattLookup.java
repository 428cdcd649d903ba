/*
 * Resolves GATT objects for the peripheral side, with the branch fixed by kind at construction.
 * Kinds 0 and 1 read the registry's current generation and fetch the server for it. They then look
 * up a service and characteristic and return a worker or recording session only when everything
 * exists, the manager is ready and advertising is on; otherwise they return null. Each worker or
 * session gets a check object holding the same generation and instances so it can later tell
 * whether they are still live. Any other kind looks up a device by address in the manager's device
 * map.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeAdvertiser;

import adapter.MultiTaskWorker;
import connection.ConnectionRegistry;
import filters.UuidFilter;
import recording.RecordingSession;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import kotlin.jvm.functions.Function1;

public final class GattLookup implements Function1 {
    /**
     * Branch selector: 0 builds a MultiTaskWorker, 1 builds a RecordingSession, and any other
     * value does the address lookup.
     */
    public final int kind;
    public final BlePeripheralManager manager;

    public GattLookup(BlePeripheralManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                BlePeripheralManager blePeripheralManager = this.manager;
                String serviceId = (String) obj;
                ConnectionRegistry connectionRegistry = blePeripheralManager.registry;
                long connectionId;
                // The generation is read under the registry's own monitor; it becomes the
                // connectionId that later isCurrent checks compare against.
                synchronized (connectionRegistry) {
                    connectionId = connectionRegistry.generation;
                }
                BluetoothGattServer server = blePeripheralManager.getServer(connectionId);
                BluetoothLeAdvertiser advertiser = blePeripheralManager.advertiser;
                // UUID.fromString throws IllegalArgumentException on a malformed id, so a bad
                // service id raises an exception rather than returning null.
                UUID serviceUuid = UUID.fromString(serviceId);
                BluetoothGattService service = server != null ? server.getService(serviceUuid) : null;
                UUID characteristicUuid = UUID.fromString("a1b2c3d4-e5f6-4a5b-8c9d-0e1f2a3b4c5d");
                BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(characteristicUuid) : null;
                // Every condition must hold; if any resource is missing, not ready or not
                // advertising, the caller gets null and no worker is started.
                if (server != null && advertiser != null && service != null && characteristic != null && blePeripheralManager.isReady() && blePeripheralManager.advertiserState == AdvertiserState.ADVERTISING) {
                    // The check captures these exact instances, so later identity comparisons can
                    // detect a recreated server, advertiser, service or characteristic.
                    return new MultiTaskWorker(advertiser, blePeripheralManager.executor, new AdvertisingStateCheck(blePeripheralManager, connectionId, server, advertiser, serviceUuid, service, characteristicUuid, characteristic));
                }
                return null;
            }
            case 1: {
                BlePeripheralManager blePeripheralManager = this.manager;
                ConnectionRegistry connectionRegistry = blePeripheralManager.registry;
                long connectionId;
                synchronized (connectionRegistry) {
                    connectionId = connectionRegistry.generation;
                }
                BluetoothGattServer server = blePeripheralManager.getServer(connectionId);
                UUID serviceUuid = UUID.fromString("b8a0e872-91d0-4b2b-a69e-3f8c94294f21");
                BluetoothGattService service = server != null ? server.getService(serviceUuid) : null;
                UUID characteristicUuid = UUID.fromString("b8a0e873-91d0-4b2b-a69e-3f8c94294f21");
                BluetoothGattCharacteristic characteristic = service != null ? service.getCharacteristic(characteristicUuid) : null;
                if (server != null && service != null && characteristic != null && blePeripheralManager.isReady() && blePeripheralManager.advertiserState == AdvertiserState.ADVERTISING) {
                    // The new kind-2 GattLookup lets the session resolve devices by address
                    // through this same manager.
                    return new RecordingSession(server, blePeripheralManager.executor, new ServiceAdvertisingCheck(blePeripheralManager, connectionId, server, serviceUuid, service, characteristicUuid, characteristic), connectionId, new GattLookup(blePeripheralManager, 2), new UuidFilter(11, characteristicUuid));
                }
                return null;
            }
            default: {
                BlePeripheralManager blePeripheralManager = this.manager;
                String address = (String) obj;
                // Same lock that connection and callback tasks use when reading devicesByAddress,
                // so lookups see a consistent map.
                synchronized (blePeripheralManager.devicesByAddress) {
                    HashMap map = blePeripheralManager.devicesByAddress;
                    BluetoothDevice bluetoothDevice = (BluetoothDevice) map.get(address);
                    if (bluetoothDevice == null) {
                        // Fall back to the upper- and lower-case forms of the address.
                        Locale locale = Locale.ROOT;
                        // Locale.ROOT keeps case mapping independent of the device locale; for
                        // "aA:bB" the lookup tries "aA:bB", then "AA:BB", then "aa:bb", and
                        // returns null if none match.
                        String upperCase = address.toUpperCase(locale);
                        BluetoothDevice upperCaseDevice = (BluetoothDevice) map.get(upperCase);
                        if (upperCaseDevice == null) {
                            String lowerCase = address.toLowerCase(locale);
                            return (BluetoothDevice) map.get(lowerCase);
                        }
                        return upperCaseDevice;
                    }
                    return bluetoothDevice;
                }
            }
        }
    }

    /** The connected device with this address (the lookup of kind 2), or null. */
    public final BluetoothDevice find(String address) {
        return (BluetoothDevice) invoke(address);
    }
}
