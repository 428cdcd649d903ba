/*
 * Receives GATT server callbacks for one session and forwards them as tasks to the BleController's
 * handler. Each request callback first takes the session registry's monitor and drops the event if
 * sessionId is no longer active. It then calls the superclass and posts a task that carries the
 * session id, so the check and the post happen under one lock. Some callbacks also update
 * controller tables before posting: connected devices by address, MTU by address, and the shared
 * per-address notification subscriptions. Service-added results go to a pending BlePlugin request
 * for the same service object when one exists.
 */
package app.ble.channel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.dispatch.ActionTask;
import app.session.SessionRegistry;
import app.sqlite.ValueFactory;
import app.work.ParcelWriter;
import kotlin.jvm.functions.Function0;

public final class GattServerBridge extends BluetoothGattServerCallback {
    public static final int SUCCESS = 0;

    public final BleController server;
    /**
     * Every handler checks this id against the registry before acting, so callbacks arriving after
     * the session ends are ignored.
     */
    public final long sessionId;

    public GattServerBridge(BleController server, long sessionId) {
        this.server = server;
        this.sessionId = sessionId;
    }

    @Override
    public final void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                  BluetoothGattCharacteristic characteristic) {
        final BleController bleController = server;
        final long id = sessionId;
        SessionRegistry registry = bleController.sessions;
        // The active check and the post share the registry's monitor, so each event is either
        // dropped or queued as a whole.
        synchronized(registry) {
            if (!bleController.sessions.isActive(id)) {
                return;
            }
            super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
            // Reads are only queued while the controller holds a server reference; otherwise the
            // request gets no task.
            BluetoothGattServer gattServer = bleController.serverRef;
            if (gattServer == null) {
                return;
            }
            Handler handler = bleController.handler;
            // The same record type serves descriptor reads, which pass a different final argument.
            handler.post(new ActionRecord(bleController, id, device, characteristic, offset, requestId, 0));
        }
    }

    @Override
    public final void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                   BluetoothGattCharacteristic characteristic,
                                                   boolean preparedWrite, boolean responseNeeded, int offset,
                                                   byte[] value) {
        final BleController bleController = server;
        final long id = sessionId;
        SessionRegistry registry = bleController.sessions;
        synchronized(registry) {
            if (!bleController.sessions.isActive(id)) {
                return;
            }
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            // The task receives responseNeeded itself, so the decision to respond rests with it
            // rather than with this callback.
            bleController.handler.post(new WriteRequestTask(bleController, id, device, characteristic, offset, value, responseNeeded, requestId));
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        // Obtained before the try so release.invoke() runs on every path, including the early return
        // for an inactive session. Disconnects (newState 0) take it from trackDisconnect.
        Function0 release = newState == 0 ? server.plugin.trackDisconnect(sessionId, device) : new ValueFactory(23);
        try {
            final BleController bleController = server;
            final long id = sessionId;
            SessionRegistry registry = bleController.sessions;
            synchronized(registry) {
                if (!bleController.sessions.isActive(id)) {
                    return;
                }
                super.onConnectionStateChange(device, status, newState);
                // Looked up before any change, so a disconnect reports the device instance stored
                // at connection time; a device never stored falls back to the callback's own
                // object.
                Map<String, BluetoothDevice> map = bleController.connectedDevices;
                BluetoothDevice bluetoothDevice;
                synchronized(map) {
                    bluetoothDevice = map.get(device.getAddress());
                }
                if(bluetoothDevice == null) {
                    bluetoothDevice = device;
                }
                // Android reports STATE_CONNECTED as 2 and STATE_DISCONNECTED as 0; the
                // intermediate connecting and disconnecting states reach the return with no
                // effect.
                if (newState != 0) {
                    if (newState == 2) {
                        synchronized(map) {
                            // Stored under its address so the later disconnect can find it; a
                            // reconnect replaces the earlier entry.
                            map.put(device.getAddress(), device);
                        }
                        bleController.handler.post(new ConnectionTask(1, id, bleController, device));
                        bleController.handleConnectionState(device, status, newState);
                    }
                    return;
                }
                synchronized(map) {
                    map.remove(device.getAddress());
                }
                // Called while still holding the registry monitor, as in the connected case.
                bleController.handleConnectionState(bluetoothDevice, status, newState);
            }
        } finally {
            release.invoke();
        }
    }

    @Override
    public final void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                              BluetoothGattDescriptor descriptor) {
        final BleController bleController = server;
        final long id = sessionId;
        SessionRegistry registry = bleController.sessions;
        synchronized(registry) {
            if (!bleController.sessions.isActive(id)) {
                return;
            }
            super.onDescriptorReadRequest(device, requestId, offset, descriptor);
            bleController.handler.post(new ActionRecord(bleController, id, device, descriptor, offset, requestId, 1));
        }
    }

    @Override
    public final void onDescriptorWriteRequest(BluetoothDevice device, int requestId,
                                               BluetoothGattDescriptor descriptor, boolean preparedWrite,
                                               boolean responseNeeded, int offset, byte[] value) {
        final BleController bleController = server;
        final long id = sessionId;
        SessionRegistry registry = bleController.sessions;
        synchronized(registry) {
            if (!bleController.sessions.isActive(id)) {
                return;
            }
            super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
            // The written value is kept on the descriptor for every descriptor, not only the
            // configuration one.
            descriptor.setValue(value);
            // Client Characteristic Configuration descriptor: the client (un)subscribes to a characteristic
            String descriptorUuid = descriptor.getUuid().toString().toLowerCase(Locale.ROOT);
            String configUuid = "00002902-0000-1000-8000-00805f9b34fb".toLowerCase(Locale.ROOT);
            if (descriptorUuid.equals(configUuid)) {
                // Either enable value counts as subscribing; any other payload, including the
                // disable value, counts as unsubscribing.
                boolean notify = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value) || Arrays.equals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, value);
                String uuidStr = descriptor.getCharacteristic().getUuid().toString();
                String address = device.getAddress();
                // A null address skips both the posted record and the subscription update.
                if(address != null) {
                    bleController.handler.post(new NotificationRecord(bleController, id, address, uuidStr, notify, device));
                    // Static map keyed by device address, each entry holding characteristic UUID
                    // strings in insertion order; an unsubscribe for an unknown address still
                    // creates an empty set.
                    HashMap<String, Set<String>> map = NotifyRegistry.subscriptions;
                    synchronized(map) {
                        Set<String> requests = map.get(address);
                        if (requests == null) {
                            requests = new LinkedHashSet<>();
                            map.put(address, requests);
                        }
                        if(notify) {
                            requests.add(uuidStr);
                        }
                        else {
                            requests.remove(uuidStr);
                        }
                    }
                }
            }

            // A response task is queued only when the client asked for one; the subscription
            // update above happens either way.
            if (responseNeeded) {
                Handler handler = bleController.handler;
                handler.post(new DescriptorWriteTask(bleController, id, device, descriptor, offset, value, requestId));
            }
        }
    }

    @Override
    public final void onMtuChanged(BluetoothDevice device, int mtu) {
        final BleController bleController = server;
        final long id = sessionId;
        SessionRegistry registry = bleController.sessions;
        synchronized(registry) {
            if (!bleController.sessions.isActive(id)) {
                return;
            }
            super.onMtuChanged(device, mtu);
            // A null device or address skips both the stored MTU and the posted task.
            if(device != null) {
                String address = device.getAddress();
                if(address != null) {
                    HashMap<String, Integer> map = bleController.mtuByAddress;
                    synchronized(map) {
                        // The last reported MTU for an address overwrites any earlier one.
                        map.put(address, mtu);
                    }
                    bleController.handler.post(new CallbackTask(bleController, id, address, mtu, 2));
                }
            }
        }
    }

    @Override
    public final void onNotificationSent(BluetoothDevice device, int status) {
        final BleController bleController = server;
        final long id = sessionId;
        SessionRegistry registry = bleController.sessions;
        synchronized(registry) {
            if (!bleController.sessions.isActive(id)) {
                return;
            }
            // The device is forwarded as given, and the superclass is not called here.
            bleController.handler.post(new CallbackTask(bleController, id, device, status, 1));
        }
    }

    @Override
    public final void onServiceAdded(int status, BluetoothGattService service) {
        BlePlugin blePlugin = server.plugin;
        ServiceRequest request;
        // The pending request is read and matched under BlePlugin.lock, so it cannot change
        // between the read and the comparison.
        synchronized(BlePlugin.lock) {
            request = BlePlugin.currentRequest;
            // Only a pending request for this very service takes the callback
            if(request == null || request.worker == null || request.data().arg != service) {
                request = null;
            }
        }
        // With no matching request, the result goes through the usual session-checked path, with
        // an error message only when status is non-zero.
        if(request == null) {
            final BleController bleController = server;
            final long id = sessionId;
            SessionRegistry registry = bleController.sessions;
            synchronized(registry) {
                if (!bleController.sessions.isActive(id)) {
                    return;
                }
                super.onServiceAdded(status, service);
                String errorMessage = status != 0 ? "Adding Service failed" : null;
                bleController.handler.post(new ServiceAddedTask(bleController, id, service, errorMessage));
            }
        }
        else {
            // A matched request skips the session check and is handed to the plugin's handler; a
            // throw from post is passed to ParcelWriter.toFailure and not rethrown.
            try {
                blePlugin.handler.post(new ActionTask(request, service, status, 1));
            } catch(Throwable e) {
                ParcelWriter.toFailure(e);
            }
        }
    }
}
