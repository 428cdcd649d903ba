package ble;

import android.bluetooth.BluetoothGatt;

import app.ble.channel.ChannelError;
import app.ble.channel.GattCallbackHandler3;
import app.discovery.DiscoveryTask;

/**
 * The BLE plugin under the name the A-line classes use: GeneratedPluginRegistrant registers this
 * class, and the B-line classes reach the same object as GattCallbackHandler3. A finished service
 * discovery is read by DiscoveryTask.
 */
public final class BleController extends GattCallbackHandler3 {
    /** Read by other classes only to make sure this class is initialised. */
    public static final int STATE = 0;
    public static final int STATE_CODE = 0;
    public static final int version = 0;
    public static final int stateFlag = 0;
    public static final int flags = 0;
    public static final int timeoutMs = 0;

    /** The request, when it is still the one of the gatt's device; else null. */
    public final ConnectionRequest activeRequest(BluetoothGatt gatt, ConnectionRequest request) {
        synchronized (gatts) {
            String address = gatt.getDevice().getAddress();
            return gatts.get(address) == gatt && requests.get(address) == request ? request : null;
        }
    }

    public final boolean isCurrent(BluetoothGatt gatt) {
        return isCurrentGatt(gatt);
    }

    /** DispatchRunnable kind 22's name of isCurrentGatt. */
    public final boolean isConnected(BluetoothGatt gatt) {
        return isCurrentGatt(gatt);
    }

    /** The connection listener of the A-line tasks: sends through this plugin's callback channel. */
    public final DeviceHolder listener = new DeviceHolder(this);

    public final boolean isActive(BluetoothGatt gatt) {
        return isCurrentGatt(gatt);
    }

    /** ActionDispatcher kind 10's name of deliverServices. */
    public static void deliverDeviceNames(kotlin.jvm.internal.Ref.BooleanRef flag, app.discovery.ServiceRequest request, java.util.List names) {
        deliverServices(flag, request, names);
    }

    public static ChannelError disconnectedError() {
        return new ChannelError("deviceDisconnected", "Device disconnected", null);
    }

    @Override
    protected Object discovered(BluetoothGatt gatt, ConnectionRequest request, int status) {
        return new DiscoveryTask(this, gatt, request, status).invoke();
    }
}
