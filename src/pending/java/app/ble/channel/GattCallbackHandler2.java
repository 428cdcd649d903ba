/*
 * Drives one device through connection and service discovery. A successful connection starts
 * discoverServices, and the discovered service UUID strings are cached on the owning ConnectionJob
 * and passed with both callbacks to ConnectionJob.finish. Every failure path passes null instead:
 * a bad connection status, a discovery that cannot start, or a failed discovery. After discovery
 * ends or cannot start, the GATT is disconnected unless the owner's lookup tracks a GATT for this
 * device's address.
 */
package app.ble.channel;

import app.discovery.ActionTask;

import app.nearby.parcel.DeviceLookup;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;

import kotlin.jvm.internal.Intrinsics;
import internal.SharedRef;

import java.util.ArrayList;
import java.util.Iterator;

public final class GattCallbackHandler2 extends BluetoothGattCallback {
    public final SharedRef connectCallback;
    public final BluetoothDevice device;
    public final ActionTask discoverCallback;
    public final ConnectionJob owner;

    public GattCallbackHandler2(ConnectionJob connectionJob, BluetoothDevice bluetoothDevice, SharedRef connectCallback, ActionTask discoverCallback) {
        this.owner = connectionJob;
        this.device = bluetoothDevice;
        this.connectCallback = connectCallback;
        this.discoverCallback = discoverCallback;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        ActionTask discoverCallback = this.discoverCallback;
        SharedRef connectCallback = this.connectCallback;
        // Status 0 is GATT_SUCCESS and state 2 is STATE_CONNECTED; any other pair, including a
        // disconnect report, ends the attempt with null.
        if (status != 0 || newState != 2) {
            ConnectionJob.finish(connectCallback, discoverCallback, null);
            return;
        }
        // When discovery cannot start, finish without services and drop an untracked connection
        boolean discoveryFailed = bluetoothGatt == null || !bluetoothGatt.discoverServices();
        if (discoveryFailed) {
            ConnectionJob.finish(connectCallback, discoverCallback, null);
            DeviceLookup deviceLookup = this.owner.lookup;
            String address = this.device.getAddress();
            Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
            if (deviceLookup.findGatt(address) != null) {
                return;
            }
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        BluetoothDevice bluetoothDevice = this.device;
        ConnectionJob connectionJob = this.owner;
        // A failed discovery finishes the callbacks with null. The disconnect check below runs
        // either way.
        if (status == 0) {
            // Stays null when the GATT or its service list is missing, and finish then receives
            // exactly what the failure branch passes. A device with no services yields an empty
            // list instead.
            ArrayList list = null;
            if (bluetoothGatt != null) {
                Iterable services = bluetoothGatt.getServices();
                if (services != null) {
                    // Presized to the service count when the services form a collection, otherwise
                    // to 10.
                    list = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(services, 10));
                    Iterator it = services.iterator();
                    while (it.hasNext()) {
                        String uuid = ((BluetoothGattService) it.next()).getUuid().toString();
                        list.add(uuid);
                    }
                }
            }
            if (list != null) {
                String address = bluetoothDevice.getAddress();
                Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
                // Cached before finish runs, so the cache already holds the list when the
                // callbacks are finished; an empty list is cached too.
                connectionJob.cacheServices(address, list);
            }
            ConnectionJob.finish(this.connectCallback, this.discoverCallback, list);
        } else {
            ConnectionJob.finish(this.connectCallback, this.discoverCallback, null);
        }
        DeviceLookup deviceLookup = connectionJob.lookup;
        String address2 = bluetoothDevice.getAddress();
        Intrinsics.checkNotNullExpressionValue(address2, "getAddress(...)");
        // Same rule as after a failed discovery start: the connection is closed only when the
        // lookup has no GATT for this address, and only after finish has run.
        if (deviceLookup.findGatt(address2) != null) {
            return;
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }
}
