/*
 * Decides whether a pending characteristic action still applies. It checks, step by step, that the
 * plugin's current dispatcher, the GATT server, the device entry, the address filter and the
 * service characteristic are unchanged, then rechecks dispatcher and device flags under
 * BlePlugin.lock. It returns a Boolean and changes no state.
 */
package app.ble.channel;

import app.discovery.GattServiceHolder;
import app.dispatch.ActionTask;
import app.filter.AddressFilter;
import kotlin.jvm.internal.Intrinsics;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;

import java.util.LinkedHashMap;

public final class CharacteristicReadCheck implements ActionTask {
    public final BlePlugin peripheral;
    public final CallbackDispatcher call;
    public final BluetoothGattServer gattServer;
    public final DeviceState device;
    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicReadCheck(BlePlugin peripheral, CallbackDispatcher call, BluetoothGattServer gattServer, DeviceState device, BluetoothGattCharacteristic characteristic) {
        this.peripheral = peripheral;
        this.call = call;
        this.gattServer = gattServer;
        this.device = device;
        this.characteristic = characteristic;
    }

    // True while server, device and characteristic are all still the current ones
    @Override
    public Object invoke() {
        BlePlugin peripheral = this.peripheral;
        CallbackDispatcher call = this.call;
        BluetoothGattServer gattServer = this.gattServer;
        DeviceState device = this.device;
        BluetoothGattCharacteristic characteristic = this.characteristic;

        boolean active = peripheral.isCurrent(call);

        // This is an identity comparison: a server that was replaced, even by an equivalent one,
        // fails the check.
        boolean isActive = active && (BluetoothGattServer)call.getSource().server == gattServer;

        boolean success = false;

        if (isActive && !call.getSource().closed) {
            DeviceRegistry registry = (DeviceRegistry)call.getSource().registry;
            String address = device.device.getAddress();
            Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
            // The registry must still map this address to the very same BluetoothDevice object.
            if (registry.find(address) == device.device) {
                AddressFilter filter = (AddressFilter)call.getSource().addressFilter;
                String address1 = device.device.getAddress();
                Intrinsics.checkNotNullExpressionValue(address1, "getAddress(...)");
                // An address for which the filter returns true is rejected here.
                if (!(Boolean)filter.test(address1)) {
                    // The characteristic must still be the same object the owner's service returns
                    // for its uuid.
                    if (((BluetoothGattService)call.getOwner().target).getCharacteristic(characteristic.getUuid()) == characteristic) {
                        // The last checks read plugin, dispatcher and device state under
                        // BlePlugin.lock so they are evaluated as one step. The device must still
                        // be registered under its id, have no completed discovery, not be
                        // connecting and carry no error, and the advertising operation must not be
                        // busy.
                        synchronized (BlePlugin.lock) {
                            success = peripheral.dispatcher == call && BlePlugin.currentDispatcher == call && !peripheral.closed && !call.released && call.enforceThread && !((AdvertisingOperation)((GattServiceHolder)call.getOwner().holder).operation).busy && ((LinkedHashMap)call.lock).get(device.deviceId) == device && !device.isServicesDiscovered && !device.isConnecting && device.error == null;
                        }

                        if (success) {
                            success = true;
                        }
                    }
                }
            }
        }

        return success;
    }
}
