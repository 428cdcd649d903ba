/*
 * Runs the peripheral role: server() opens the GATT server on first use, addService fills it from
 * Dart's service descriptions, updateCharacteristic pushes new values to centrals, and
 * startAdvertising and stop control one advertising run at a time. The inner ServerCallback
 * answers reads and writes from the values stored on the characteristics and descriptors, and
 * keeps three maps up to date: connected centrals, their MTUs and their subscriptions. Each map is
 * locked on itself because server callbacks and Dart calls reach it from different threads. Every
 * event for Dart is posted to the main looper handler, never sent from the calling thread.
 */
package app.ble.channel;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

/**
 * The peripheral side of the BLE plugin: one GATT server with the services Dart added, the
 * advertiser, and the centrals connected to the server with their MTU and subscriptions. Events go
 * to Dart through UniversalBlePeripheralCallback, on the main thread.
 */
public class BleController {
    /**
     * The standard Bluetooth client characteristic configuration descriptor uuid, in lower case;
     * the descriptor write handler compares against it ignoring case.
     */
    static final String CONFIG_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    public final Context context;
    public final BluetoothManager bluetoothManager;
    public final UniversalBlePeripheralCallback callback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Connected centrals by address; guarded by itself. */
    public final Map<String, BluetoothDevice> connectedDevices = new LinkedHashMap<>();
    /** Negotiated MTU by central address; guarded by itself. */
    public final HashMap<String, Integer> mtuByAddress = new HashMap<>();
    /** Addresses of the centrals subscribed to each characteristic uuid; guarded by itself. */
    public final HashMap<String, Set<String>> subscriptions = new HashMap<>();
    /**
     * Stays null until server() opens it; removeService, clearServices, serviceUuids and
     * findCharacteristic treat null as a server with no services and do not open one.
     */
    public BluetoothGattServer serverRef;
    /**
     * The last state passed to setAdvertisingState, written at once on the calling thread; Dart
     * learns of it later through the posted event.
     */
    public ListenerEvent advertisingState = ListenerEvent.IDLE;
    /**
     * Non-null from the start call until stop, a start failure or adapter off. Its identity marks
     * one advertising run, which lets a delayed timeout task tell whether its own run is still the
     * current one.
     */
    AdvertiseCallback advertiseCallback;

    public BleController(Context context, BluetoothManager bluetoothManager, UniversalBlePeripheralCallback callback) {
        this.context = context;
        this.bluetoothManager = bluetoothManager;
        this.callback = callback;
    }

    /** The GATT server, opened on first use. */
    public final BluetoothGattServer server() {
        // If openGattServer gives null, the error below is thrown and serverRef stays null, so the
        // next call tries again.
        if (serverRef == null) {
            serverRef = bluetoothManager.openGattServer(context, new ServerCallback());
            if (serverRef == null) {
                throw new ChannelError("failed", "GATT server not available", null);
            }
        }
        return serverRef;
    }

    public final void addService(PeripheralService service) {
        // A service is primary unless primary is explicitly FALSE, so a null flag counts as
        // primary.
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service.uuid),
                Boolean.FALSE.equals(service.primary) ? BluetoothGattService.SERVICE_TYPE_SECONDARY : BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (service.characteristics != null) {
            for (Object item : service.characteristics) {
                PeripheralCharacteristic c = (PeripheralCharacteristic) item;
                // Null permissions become 0; any other list goes through
                // PeripheralCaches.toScanFlags.
                int permissions = c.permissions == null ? 0 : PeripheralCaches.toScanFlags(c.permissions);
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(c.uuid), propertyFlags(c.properties), permissions);
                if (c.value != null) {
                    characteristic.setValue(c.value);
                }
                if (c.descriptors != null) {
                    for (Object d : c.descriptors) {
                        PeripheralDescriptor descriptor = (PeripheralDescriptor) d;
                        int descriptorPermissions = descriptor.permissions == null ? 0 : PeripheralCaches.toScanFlags(descriptor.permissions);
                        BluetoothGattDescriptor gattDescriptor = new BluetoothGattDescriptor(UUID.fromString(descriptor.uuid), descriptorPermissions);
                        if (descriptor.value != null) {
                            gattDescriptor.setValue(descriptor.value);
                        }
                        characteristic.addDescriptor(gattDescriptor);
                    }
                }
                // A characteristic that notifies or indicates needs the client configuration
                // descriptor, through which centrals subscribe.
                if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0
                        && characteristic.getDescriptor(UUID.fromString(CONFIG_DESCRIPTOR)) == null) {
                    // Added only when Dart supplied none. It is readable and writable so that
                    // centrals can write the enable values the descriptor write handler records as
                    // subscriptions.
                    characteristic.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(CONFIG_DESCRIPTOR),
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                }
                gattService.addCharacteristic(characteristic);
            }
        }
        // Calling server() here opens the server if needed. A false return throws with the service
        // uuid as details; the final outcome still arrives later through onServiceAdded.
        if (!server().addService(gattService)) {
            throw new ChannelError("failed", "Adding service failed", service.uuid);
        }
    }

    /** Properties arrive as the BluetoothGattCharacteristic PROPERTY_* bits, one per list item. */
    static int propertyFlags(List properties) {
        // The items are ORed together, so [2, 16] (read, notify) gives 18. A null list gives 0,
        // and an item that is not a Number throws ClassCastException.
        int flags = 0;
        if (properties != null) {
            for (Object p : properties) {
                flags |= ((Number) p).intValue();
            }
        }
        return flags;
    }

    public final void removeService(String serviceId) {
        if (serverRef == null) {
            return;
        }
        BluetoothGattService service = serverRef.getService(UUID.fromString(serviceId));
        if (service != null) {
            serverRef.removeService(service);
        }
    }

    public final void clearServices() {
        if (serverRef != null) {
            serverRef.clearServices();
        }
        // Subscriptions go because their characteristics are gone; connected centrals and their
        // MTUs are kept.
        synchronized (subscriptions) {
            subscriptions.clear();
        }
    }

    public final List<String> serviceUuids() {
        ArrayList<String> uuids = new ArrayList<>();
        if (serverRef != null) {
            for (BluetoothGattService service : serverRef.getServices()) {
                uuids.add(service.getUuid().toString());
            }
        }
        return uuids;
    }

    public final List<String> subscribedClients(String characteristicId) {
        synchronized (subscriptions) {
            // Keys are stored lower-cased, so an upper-case uuid from Dart still matches. A copy
            // is returned so the caller can iterate it outside the lock.
            Set<String> clients = subscriptions.get(characteristicId.toLowerCase(Locale.ROOT));
            return clients == null ? new ArrayList<>() : new ArrayList<>(clients);
        }
    }

    /** Stores the value and notifies each subscribed central, or only deviceId when given. */
    public final void updateCharacteristic(String characteristicId, byte[] value, String deviceId) {
        // This also fails with notFound when the server was never opened, because
        // findCharacteristic then returns null.
        BluetoothGattCharacteristic characteristic = findCharacteristic(characteristicId);
        if (characteristic == null) {
            throw new ChannelError("notFound", "Characteristic not found", characteristicId);
        }
        characteristic.setValue(value);
        // When a characteristic has both notify and indicate, indication wins.
        boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        // A given deviceId is notified even if it never subscribed, but only while it is
        // connected.
        List<String> targets = deviceId != null ? Arrays.asList(deviceId) : subscribedClients(characteristicId);
        for (String address : targets) {
            BluetoothDevice device;
            // A central that is no longer connected is skipped without an error.
            synchronized (connectedDevices) {
                device = connectedDevices.get(address);
            }
            if (device != null) {
                // serverRef cannot be null here, since findCharacteristic found the characteristic
                // on it.
                serverRef.notifyCharacteristicChanged(device, characteristic, indicate);
            }
        }
    }

    BluetoothGattCharacteristic findCharacteristic(String characteristicId) {
        if (serverRef == null) {
            return null;
        }
        UUID uuid = UUID.fromString(characteristicId);
        for (BluetoothGattService service : serverRef.getServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }

    public final void startAdvertising(List services, String localName, Long timeout, ServiceSpec manufacturerData, PeripheralPlatformConfig platformConfig) {
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        BluetoothLeAdvertiser advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser == null) {
            throw new ChannelError("unsupported", "Advertising is not supported", null);
        }
        if (localName != null) {
            // This renames the phone's Bluetooth adapter, not just this advertisement; the device
            // name is included in the data only when a name was given.
            adapter.setName(localName);
        }
        PeripheralAndroidOptions options = platformConfig == null ? null : platformConfig.android;
        // Both flags default to false, so service uuids and manufacturer data go into the main
        // advertise data unless the Android options move them into the scan response.
        boolean servicesInResponse = options != null && Boolean.TRUE.equals(options.addServicesInScanResponse);
        boolean manufacturerInResponse = options != null && Boolean.TRUE.equals(options.addManufacturerDataInScanResponse);
        AdvertiseData.Builder data = new AdvertiseData.Builder().setIncludeDeviceName(localName != null);
        AdvertiseData.Builder response = new AdvertiseData.Builder();
        if (services != null) {
            for (Object uuid : services) {
                (servicesInResponse ? response : data).addServiceUuid(ParcelUuid.fromString((String) uuid));
            }
        }
        // Manufacturer data without a company identifier is dropped.
        if (manufacturerData != null && manufacturerData.companyIdentifier != null) {
            (manufacturerInResponse ? response : data).addManufacturerData(manufacturerData.companyIdentifier.intValue(), manufacturerData.data);
        }
        AdvertiseSettings.Builder settings = new AdvertiseSettings.Builder().setConnectable(true)
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        if (timeout != null) {
            // Android stops advertising by itself once the timeout (ms, 180 s at most) has passed.
            settings.setTimeout(timeout.intValue());
        }
        // Any advertising already running is stopped first, so Dart sees STOPPED before the new
        // STARTING.
        stop();
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                setAdvertisingState(ListenerEvent.ADVERTISING, null);
            }

            @Override
            public void onStartFailure(int errorCode) {
                // Clearing the field makes a later stop() a no-op, so no stopAdvertising call and
                // no STOPPED event follow the ERROR.
                advertiseCallback = null;
                setAdvertisingState(ListenerEvent.ERROR, "Advertising failed: " + errorCode);
            }
        };
        // Posted before the start call, so STARTING reaches Dart ahead of the ADVERTISING or ERROR
        // that the callback posts.
        setAdvertisingState(ListenerEvent.STARTING, null);
        advertiser.startAdvertising(settings.build(), data.build(), response.build(), advertiseCallback);
        // A zero or negative timeout posts no stop task.
        if (timeout != null && timeout > 0) {
            // A legacy AdvertiseCallback is not told when the timeout ends the advertising.
            AdvertiseCallback timed = advertiseCallback;
            handler.postDelayed(() -> {
                // If advertising was restarted or stopped in the meantime, the field holds a
                // different callback or null and this task does nothing. Example: start with 10000
                // ms, restart at 5000 ms; at 10000 ms the field holds the new callback, so the new
                // run keeps going.
                if (advertiseCallback == timed) {
                    stop();
                }
            }, timeout);
        }
    }

    /** Stops advertising, if it runs. */
    public final void stop() {
        // The field is read once and cleared before stopAdvertising, so a second call returns
        // early.
        AdvertiseCallback running = advertiseCallback;
        if (running == null) {
            return;
        }
        advertiseCallback = null;
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        BluetoothLeAdvertiser advertiser = adapter == null ? null : adapter.getBluetoothLeAdvertiser();
        if (advertiser != null) {
            // Without an adapter or advertiser only the state changes.
            advertiser.stopAdvertising(running);
        }
        setAdvertisingState(ListenerEvent.STOPPED, null);
    }

    void setAdvertisingState(ListenerEvent state, String error) {
        advertisingState = state;
        // NO_REPLY ignores Dart's answer; the event is sent later on the main thread.
        handler.post(() -> callback.sendAdvertisingStateChange(state, error, NO_REPLY));
    }

    /** The adapter went off: advertising and connections are gone with it. */
    public final void onAdapterOff() {
        // stopAdvertising is not called because the adapter is already off; STOPPED is posted only
        // if a run was current.
        if (advertiseCallback != null) {
            advertiseCallback = null;
            setAdvertisingState(ListenerEvent.STOPPED, null);
        }
        synchronized (connectedDevices) {
            connectedDevices.clear();
        }
        synchronized (subscriptions) {
            subscriptions.clear();
        }
    }

    public final void handleConnectionState(BluetoothDevice device, int status, int newState) {
        String address = device.getAddress();
        // 0 and 2 are the BluetoothProfile disconnected and connected states. On disconnect the
        // MTU entry goes and the address leaves every subscription set; empty sets stay in the
        // map.
        if (newState == 0) {
            synchronized (mtuByAddress) {
                mtuByAddress.remove(address);
            }
            synchronized (subscriptions) {
                for (Set<String> clients : subscriptions.values()) {
                    clients.remove(address);
                }
            }
        }
        // Dart receives connected=true only for state 2.
        handler.post(() -> callback.sendConnectionStateChange(address, newState == 2, NO_REPLY));
    }

    /** Drops the central after the server ended its connection. */
    public final void updateConnectionState(BluetoothDevice device, int status, int newState) {
        synchronized (connectedDevices) {
            // Removed before the event is posted, so an updateCharacteristic issued after Dart
            // hears of the disconnect no longer targets this central.
            connectedDevices.remove(device.getAddress());
        }
        handleConnectionState(device, status, newState);
    }

    /**
     * A reply handler that ignores Dart's reply to each event.
     */
    static final app.dispatch.Callback NO_REPLY = result -> Unit.INSTANCE;

    /** Serves the centrals' requests from the characteristic and descriptor values this side holds. */
    final class ServerCallback extends BluetoothGattServerCallback {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            // Connecting and disconnecting states are ignored.
            if (newState == 2) {
                synchronized (connectedDevices) {
                    // Stored before the event is posted, so a notify that Dart sends in response
                    // to the connection finds the device.
                    connectedDevices.put(device.getAddress(), device);
                }
                handleConnectionState(device, status, newState);
            } else if (newState == 0) {
                updateConnectionState(device, status, newState);
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
            // Reads are answered from the stored value, which updateCharacteristic and central
            // writes set.
            respond(device, requestId, offset, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                                 boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // A write at an offset is spliced into the current value. Example: current [a b c d
            // e], offset 3, value [v w x y] gives copyOf length 7 then [a b c v w x y]. A shorter
            // current value is zero-padded up to the offset, and bytes past offset plus length are
            // dropped.
            byte[] merged = value;
            if (offset > 0 && value != null) {
                byte[] current = characteristic.getValue();
                merged = Arrays.copyOf(current == null ? new byte[0] : current, offset + value.length);
                System.arraycopy(value, 0, merged, offset, value.length);
            }
            characteristic.setValue(merged);
            if (responseNeeded) {
                // Status 0 is GATT success; the response echoes the request's offset and value.
                serverRef.sendResponse(device, requestId, 0, offset, value);
            }
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
            respond(device, requestId, offset, descriptor.getValue());
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // Stored first, so a later read of this descriptor returns what was written.
            descriptor.setValue(value);
            String address = device.getAddress();
            String characteristicId = descriptor.getCharacteristic().getUuid().toString();
            if (descriptor.getUuid().toString().equalsIgnoreCase(CONFIG_DESCRIPTOR)) {
                // Any value other than the two enable values, such as the disable value, counts as
                // unsubscribing.
                boolean subscribed = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)
                        || Arrays.equals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, value);
                synchronized (subscriptions) {
                    // A set is created on the first write, even when that write unsubscribes.
                    Set<String> clients = subscriptions.get(characteristicId.toLowerCase(Locale.ROOT));
                    if (clients == null) {
                        clients = new LinkedHashSet<>();
                        subscriptions.put(characteristicId.toLowerCase(Locale.ROOT), clients);
                    }
                    if (subscribed) {
                        clients.add(address);
                    } else {
                        clients.remove(address);
                    }
                }
                handler.post(() -> callback.sendCharacteristicSubscriptionChange(address, characteristicId, subscribed, null, NO_REPLY));
            } else {
                String descriptorId = descriptor.getUuid().toString();
                // Writes to other descriptors are forwarded to Dart with the offset and the raw
                // value.
                handler.post(() -> callback.sendDescriptorWriteRequest(address, characteristicId, descriptorId, offset, value, NO_REPLY));
            }
            if (responseNeeded) {
                serverRef.sendResponse(device, requestId, 0, offset, value);
            }
        }

        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            // A status of 0 passes a null error; any other status passes the failure message.
            handler.post(new ServiceAddedTask(BleController.this, 0, service, status != 0 ? "Adding Service failed" : null));
        }

        @Override
        public void onMtuChanged(BluetoothDevice device, int mtu) {
            String address = device.getAddress();
            synchronized (mtuByAddress) {
                // Kept until the central disconnects.
                mtuByAddress.put(address, mtu);
            }
            handler.post(() -> callback.sendMtuChange(address, mtu, NO_REPLY));
        }

        private void respond(BluetoothDevice device, int requestId, int offset, byte[] value) {
            // A null value is served as empty.
            byte[] data = value == null ? new byte[0] : value;
            // An offset past the end is rejected with no data, while an offset equal to the length
            // returns an empty array. Example: for 20 bytes, offset 18 returns the last 2 bytes
            // and offset 21 is rejected.
            if (offset > data.length) {
                serverRef.sendResponse(device, requestId, android.bluetooth.BluetoothGatt.GATT_INVALID_OFFSET, offset, null);
                return;
            }
            // Each read returns everything from the offset on, so a long read is served by the
            // central asking again at larger offsets.
            serverRef.sendResponse(device, requestId, 0, offset, Arrays.copyOfRange(data, offset, data.length));
        }
    }
}
