package ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.le.BluetoothLeAdvertiser;

import java.util.HashMap;
import java.util.concurrent.Executor;

import adapter.MultiTaskWorker;
import connection.ConnectionRegistry;
import kotlin.jvm.functions.Function0;

/**
 * The state of the A-line peripheral manager that GattLookup and the advertising checks read:
 * the server of the current generation, the advertiser and its state, the executor the sessions
 * run on, and the connected devices by address.
 */
public final class BlePeripheralManager {
    public final ConnectionRegistry registry = new ConnectionRegistry();
    public final Executor executor;
    public final HashMap<String, BluetoothDevice> devicesByAddress = new HashMap<>();
    public BluetoothGattServer server;
    public BluetoothLeAdvertiser advertiser;
    public AdvertiserState advertiserState = AdvertiserState.IDLE;
    public boolean ready;

    public BlePeripheralManager(Executor executor) {
        this.executor = executor;
    }

    /** The server, while connectionId is still the registry's generation; else null. */
    public final BluetoothGattServer getServer(long connectionId) {
        return registry.isCurrent(connectionId) ? server : null;
    }

    public final boolean isReady() {
        return ready;
    }

    /**
     * Sends one notification (or indication, with confirm) of the value to the device; false when
     * the worker's live check says the session it was built on is gone, or the stack refuses it.
     */
    @SuppressLint("MissingPermission")
    public static boolean handleWriteRequest(MultiTaskWorker worker, BluetoothGattServer server, BluetoothGattCharacteristic characteristic,
                                             boolean confirm, BluetoothDevice device, byte[] value) {
        if (worker != null && worker.third != null && !((Boolean) ((Function0) worker.third).invoke())) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            return server.notifyCharacteristicChanged(device, characteristic, confirm, value) == BluetoothStatusCodes.SUCCESS;
        }
        characteristic.setValue(value);
        return server.notifyCharacteristicChanged(device, characteristic, confirm);
    }
}
