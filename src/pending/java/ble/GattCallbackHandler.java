/*
 * Handles the GATT callbacks for one device's connect attempt and ends the attempt through
 * BleController.completeConnect. When the link comes up with success, it starts service discovery.
 * When discovery then succeeds, the service UUID strings are cached in the controller and passed
 * on. Failure paths complete with a null list. Both callbacks then check the controller's
 * gattRegistry and disconnect the link if no GATT is registered for the device's address.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Iterator;

public final class GattCallbackHandler extends BluetoothGattCallback {

    public final BleController owner;
    public final BluetoothDevice device;
    public final kotlin.jvm.internal.Ref.BooleanRef connectCallback;
    public final T4.W_2 result;

    public GattCallbackHandler(BleController bleController, BluetoothDevice bluetoothDevice, kotlin.jvm.internal.Ref.BooleanRef connectCallback, T4.W_2 result) {
        this.owner = bleController;
        this.device = bluetoothDevice;
        this.connectCallback = connectCallback;
        this.result = result;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int state) {
        T4.W_2 result = this.result;
        kotlin.jvm.internal.Ref.BooleanRef connectCallback = this.connectCallback;
        // Status 0 is GATT_SUCCESS and state 2 is STATE_CONNECTED. Any other pair, including a
        // disconnect, ends the attempt with a null service list.
        if (status != 0 || state != 2) {
            BleController.completeConnect(connectCallback, result, null);
            return;
        }

        // discoverServices returns false when discovery cannot be started. When it does start, the
        // attempt is finished later, in onServicesDiscovered.
        boolean discovered = bluetoothGatt != null && bluetoothGatt.discoverServices();
        if (discovered) {
            return;
        }

        // Discovery could not start, so the attempt fails here. The link is then dropped unless
        // gattRegistry still holds a GATT for this address.
        BleController.completeConnect(connectCallback, result, null);
        BleController controller = this.owner;
        String address = this.device.getAddress();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
        if (controller.gattRegistry.find(address) != null) {
            return;
        }

        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        BluetoothDevice device = this.device;
        BleController controller = this.owner;
        if (status == 0) {
            ArrayList list = null;
            Iterable<BluetoothGattService> services = bluetoothGatt != null ? bluetoothGatt.getServices() : null;
            if (services != null) {
                // Collects each service's UUID as a string, in the order getServices returns them.
                list = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(services, 10));
                Iterator it = services.iterator();
                while (it.hasNext()) {
                    list.add(((BluetoothGattService) it.next()).getUuid().toString());
                }
            }

            // Only a non-null list is cached. A null getServices result still completes the
            // attempt, with null.
            if (list != null) {
                String address = device.getAddress();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
                controller.cacheServices(address, list);
            }

            BleController.completeConnect(this.connectCallback, this.result, list);
        } else {
            BleController.completeConnect(this.connectCallback, this.result, null);
        }

        // This runs for every status, including success. The connection is disconnected whenever
        // the address is no longer in gattRegistry, so an untracked link is not left open.
        BleController controller1 = this.owner;
        String address = this.device.getAddress();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
        if (controller1.gattRegistry.find(address) != null) {
            return;
        }

        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }
}
