/*
 * Receives GATT server events from the Android Bluetooth stack and hands them to the plugin's
 * handler as task objects. Each callback object is bound to the serverId it was built with and
 * checks it against serverGeneration while holding that object's lock, so events from a server
 * that has since been replaced are dropped. The maps connectedDevices, deviceMtus and
 * CaptureSession.subscriptions are updated under their own locks before the matching task is
 * posted. Disconnects and service additions also go through serviceRegistry.
 */
package ble;

import action.CleanupAction;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;

import app.bluetooth.DispatchRunnable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import lifecycle.GenerationToken;

public final class PeripheralGattCallback extends BluetoothGattServerCallback {
    public static final int VARIANT = 0;

    public final PeripheralPlugin peripheral;
    /**
     * Generation value captured when this callback was created; compared with serverGeneration on
     * every event.
     */
    public final long serverId;

    public PeripheralGattCallback(PeripheralPlugin peripheralPlugin, long serverId) {
        this.peripheral = peripheralPlugin;
        this.serverId = serverId;
    }

    @Override
    public final void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        PeripheralPlugin peripheralPlugin = this.peripheral;
        long serverId = this.serverId;
        // The check and the post happen under the serverGeneration lock, so they do not interleave
        // with other code holding that lock.
        synchronized (peripheralPlugin.serverGeneration) {
            if (peripheralPlugin.serverGeneration.isCurrent(serverId)) {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                // Read requests are forwarded only while gattServer is set; otherwise nothing is
                // posted.
                if (peripheralPlugin.gattServer == null) {
                    return;
                }
                // PermissionValidator gets 0 as its last argument here and 1 from
                // onDescriptorReadRequest.
                peripheralPlugin.handler.post(new PermissionValidator(peripheralPlugin, serverId, device, characteristic, offset, requestId, 0));
            }
        }
    }

    @Override
    public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        PeripheralPlugin peripheralPlugin = this.peripheral;
        long serverId = this.serverId;
        synchronized (peripheralPlugin.serverGeneration) {
            if (peripheralPlugin.serverGeneration.isCurrent(serverId)) {
                super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
                // Write requests are posted whether or not a response is needed; EventSender
                // receives that flag with the offset and value.
                peripheralPlugin.handler.post(new EventSender(peripheralPlugin, serverId, device, characteristic, offset, value, responseNeeded, requestId));
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        kotlin.jvm.functions.Function0 cleanup;
        BluetoothDevice actualDevice;
        // newState 0 is BluetoothProfile.STATE_DISCONNECTED and 2 is STATE_CONNECTED, and any
        // other value only reaches super. A disconnect asks serviceRegistry for its cleanup before
        // the generation check.
        if (newState == 0) {
            cleanup = this.peripheral.serviceRegistry.prepareDisconnect(this.serverId, device);
        } else {
            cleanup = new CleanupAction(24);
        }
        try {
            PeripheralPlugin peripheralPlugin = this.peripheral;
            long serverId = this.serverId;
            synchronized (peripheralPlugin.serverGeneration) {
                if (peripheralPlugin.serverGeneration.isCurrent(serverId)) {
                    super.onConnectionStateChange(device, status, newState);
                    synchronized (peripheralPlugin.connectedDevices) {
                        // The device stored for this address at connect time is preferred over the
                        // event's instance when reporting a disconnect.
                        actualDevice = (BluetoothDevice) peripheralPlugin.connectedDevices.get(device.getAddress());
                    }
                    if (actualDevice == null) {
                        actualDevice = device;
                    }
                    // On disconnect the address leaves connectedDevices before Dart is told; on
                    // connect it is added and a ConnectionTask is posted before the state change
                    // is reported.
                    if (newState == 0) {
                        synchronized (peripheralPlugin.connectedDevices) {
                            BluetoothDevice removedDevice = (BluetoothDevice) peripheralPlugin.connectedDevices.remove(device.getAddress());
                        }
                        peripheralPlugin.onConnectionStateChanged(actualDevice, status, newState);
                    } else if (newState == 2) {
                        synchronized (peripheralPlugin.connectedDevices) {
                            peripheralPlugin.connectedDevices.put(device.getAddress(), device);
                        }
                        peripheralPlugin.handler.post(new ConnectionTask(1, serverId, device, peripheralPlugin));
                        peripheralPlugin.onConnectionStateChanged(device, status, newState);
                    }
                    return;
                }
            }
        } finally {
            // cleanup.invoke() is reached even when the event is stale or a step above throws.
            cleanup.invoke();
        }
    }

    @Override
    public final void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
        PeripheralPlugin peripheralPlugin = this.peripheral;
        long serverId = this.serverId;
        synchronized (peripheralPlugin.serverGeneration) {
            if (peripheralPlugin.serverGeneration.isCurrent(serverId)) {
                super.onDescriptorReadRequest(device, requestId, offset, descriptor);
                peripheralPlugin.handler.post(new PermissionValidator(peripheralPlugin, serverId, device, descriptor, offset, requestId, 1));
            }
        }
    }

    @Override
    public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        PeripheralPlugin peripheralPlugin = this.peripheral;
        long serverId = this.serverId;
        GenerationToken generation = peripheralPlugin.serverGeneration;
        synchronized (generation) {
            if (peripheralPlugin.serverGeneration.isCurrent(serverId)) {
                super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
                // The local descriptor keeps the written bytes before any other step runs.
                descriptor.setValue(value);
                // Both UUIDs are lower-cased with Locale.ROOT, so the match does not depend on the
                // device locale or on the case the stack reports.
                String uuid = descriptor.getUuid().toString();
                Locale locale = Locale.ROOT;
                String uuidLower = uuid.toLowerCase(locale);
                // Client Characteristic Configuration descriptor
                String cccdUuid = "00002902-0000-1000-8000-00805f9b34fb".toLowerCase(locale);
                if (uuidLower.equals(cccdUuid)) {
                    // Any value other than the enable-notification or enable-indication bytes,
                    // including the disable value, counts as unsubscribed.
                    boolean enabled = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value) || Arrays.equals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, value);
                    String characteristicUuid = descriptor.getCharacteristic().getUuid().toString();
                    String address = device.getAddress();
                    // Without an address, neither Dart nor the subscription map learns of the
                    // change.
                    if (address != null) {
                        peripheralPlugin.handler.post(new NotifyStateRunnable(peripheralPlugin, serverId, address, characteristicUuid, enabled, device));
                        // Per address, the set of characteristic UUIDs with notifications or
                        // indications on; a set is created on first use and kept even once it is
                        // empty.
                        HashMap map = CaptureSession.subscriptions;
                        synchronized (map) {
                            Set set = (Set) map.get(address);
                            if (set == null) {
                                set = new LinkedHashSet();
                                map.put(address, set);
                            }
                            if (enabled) {
                                set.add(characteristicUuid);
                            } else {
                                set.remove(characteristicUuid);
                            }
                        }
                    }
                }
                // DescriptorWriteRunnable, which carries requestId on to Dart, is posted only when
                // the client asked for a response.
                if (responseNeeded) {
                    peripheralPlugin.handler.post(new DescriptorWriteRunnable(peripheralPlugin, serverId, device, descriptor, offset, value, requestId));
                }
            }
        }
    }

    @Override
    public final void onMtuChanged(BluetoothDevice device, int mtu) {
        PeripheralPlugin peripheralPlugin = this.peripheral;
        long serverId = this.serverId;
        synchronized (peripheralPlugin.serverGeneration) {
            if (peripheralPlugin.serverGeneration.isCurrent(serverId)) {
                super.onMtuChanged(device, mtu);
                // A null device or address skips both the MTU record and the Dart callback.
                String address = device != null ? device.getAddress() : null;
                if (address != null) {
                    // Only the latest MTU per address is kept; each change overwrites the last.
                    synchronized (peripheralPlugin.deviceMtus) {
                        peripheralPlugin.deviceMtus.put(address, Integer.valueOf(mtu));
                    }
                    peripheralPlugin.handler.post(new PeripheralCallbackTask(peripheralPlugin, serverId, address, mtu, 2));
                }
            }
        }
    }

    @Override
    public final void onNotificationSent(BluetoothDevice device, int status) {
        PeripheralPlugin peripheralPlugin = this.peripheral;
        long serverId = this.serverId;
        synchronized (peripheralPlugin.serverGeneration) {
            if (peripheralPlugin.serverGeneration.isCurrent(serverId)) {
                // Unlike the other events, super is not called here; the device and status go
                // straight to the handler.
                peripheralPlugin.handler.post(new PeripheralCallbackTask(peripheralPlugin, serverId, device, status, 1));
            }
        }
    }

    @Override
    public final void onServiceAdded(int status, BluetoothGattService service) {
        ServiceRequest req = null;
        ServiceRegistry serviceRegistry = this.peripheral.serviceRegistry;
        synchronized (ServiceRegistry.lock) {
            // A service added through a pending serviceRegistry request is matched by object
            // identity and routed back to that request's callback instead of to the plugin.
            ServiceRequest serviceRequest = ServiceRegistry.pendingRequest;
            if (serviceRequest != null && serviceRequest.callback != null && serviceRequest.entry().service == service) {
                req = serviceRequest;
            }
        }
        if (req != null) {
            try {
                serviceRegistry.handler.post(new DispatchRunnable(req, service, status, 3));
            } catch (Throwable th) {
                // a failed post is dropped
                kotlin.ResultKt.createFailure(th);
            }
            // A service claimed by a pending request skips the generation check and the Flutter
            // event below.
            return;
        }
        PeripheralPlugin peripheralPlugin = this.peripheral;
        long serverId = this.serverId;
        synchronized (peripheralPlugin.serverGeneration) {
            if (peripheralPlugin.serverGeneration.isCurrent(serverId)) {
                super.onServiceAdded(status, service);
                // A non-zero status is reported to Dart with an error message; status 0,
                // BluetoothGatt.GATT_SUCCESS, passes null.
                peripheralPlugin.handler.post(new app.ble.channel.ServiceAddedTask(peripheralPlugin, serverId, service, status != 0 ? "Adding Service failed" : null));
            }
        }
    }
}
