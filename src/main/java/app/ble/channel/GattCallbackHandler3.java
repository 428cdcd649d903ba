/*
 * Implements the central side of the BLE plugin and sets up the peripheral side. Attaching to the
 * engine builds the Bluetooth manager, the Dart callback channel and the scanner, registers every
 * host channel, and listens for adapter and bond broadcasts. A connect stores one BluetoothGatt
 * and one ConnectionRequest per address. Operations that wait for a callback park their reply in
 * pending under a key built from the address and the operation kind. The GATT callbacks and the
 * bond receiver rebuild the same key, and finish posts the result on the main thread. A disconnect
 * or a detach removes the gatts, and a disconnect also fails whatever that device still has
 * pending.
 */
package app.ble.channel;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import androidx.core.content.ContextCompat;

import app.ble.scan.ScanController;
import ble.ConnectionRequest;
import app.discovery.SystemEventReceiver;
import app.dispatch.Callback;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import kotlin.ResultKt;
import kotlin.Unit;

/**
 * The BLE plugin (universal_ble): on attach it registers the central host API
 * (CentralPigeonSetup), the peripheral host API (PeripheralPigeonSetup with a
 * PeripheralHostApiImpl) and a receiver for adapter and bond changes. The central calls run on the
 * Bluetooth adapter, its LE scanner and one BluetoothGatt per device; calls that finish in a GATT
 * callback keep their reply until then.
 */
@SuppressLint("MissingPermission")
public abstract class GattCallbackHandler3 extends ConnectionJob implements FlutterPlugin, ActivityAware, PeerConnector {
    /** Read by other classes only to make sure this class is initialised. */
    public static final int initMarker = 0;
    public static final int initState = 0;
    public static final int FLAGS = 0;
    public static final int CALLBACK_ID = 0;
    /**
     * Passed to each PermissionHandler built in onAttachedToActivity.
     */
    static final int PERMISSION_REQUEST = 2051;
    /**
     * The descriptor that setNotifiable writes and that onDescriptorWrite matches to complete a
     * subscription request.
     */
    static final UUID CONFIG_DESCRIPTOR = UUID.fromString(BleController.CONFIG_DESCRIPTOR);

    /**
     * Hands a finished service discovery's uuids (null on failure) to the request (ResultDispatcher
     * kind 8, ActionDispatcher kind 10); what the request does with them is its own.
     */
    public static void deliverServices(kotlin.jvm.internal.Ref.BooleanRef flag, app.discovery.ServiceRequest request, List serviceUuids) {
        request.deliverServices(flag, serviceUuids);
    }

    /**
     * These fields are set in onAttachedToEngine, and the methods below rely on them, so no call
     * may come before attach.
     */
    public Context context;
    public BluetoothManager bluetoothManager;
    public Handler handler;
    public BleController peripheralPlugin;
    public UniversalBleCallbackChannel callbackChannel;
    public PigeonChannelConfig channelConfig;
    public ScanController scanner;
    /** Addresses whose bonding is under way. */
    public final Set<String> pendingBonds = new LinkedHashSet<>();
    /** The GATT client of each device, by address. */
    public final Map<String, BluetoothGatt> gatts = new HashMap<>();
    /** The connection request of each connected device, by address. */
    public final Map<String, ConnectionRequest> requests = new HashMap<>();
    /** The service uuids last discovered on each device, by address. */
    public final Map<String, List<String>> servicesByDevice = new HashMap<>();
    /** The GATT client held for a device id, or null (the peers this side is connected to). */
    public final Peers peers = new Peers();
    /** What reconnects a peer: this plugin's connect. */
    public final PeerConnector connector = this;
    /** Replies waiting for a GATT or bond callback, by "address" or "address/characteristic" and kind. */
    final Map<String, Callback> pending = new HashMap<>();
    /**
     * Set to null after it is unregistered, so a later detach does not unregister it twice.
     */
    SystemEventReceiver adapterReceiver;
    BinaryMessenger messenger;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        messenger = binding.getBinaryMessenger();
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        // The same object serves as both the event sender and channelConfig.
        callbackChannel = new UniversalBleCallbackChannel(messenger, "");
        channelConfig = callbackChannel;
        scanner = new ScanController(this);
        // The central handlers capture this plugin, so the scanner and callback channel must exist
        // before any Dart call can arrive.
        CentralPigeonSetup.setUp(messenger, this);
        peripheralPlugin = new ble.PeripheralPlugin(context, bluetoothManager, new UniversalBlePeripheralCallback(messenger));
        PeripheralPigeonSetup.setUp(PeripheralPigeonSetup.instance, messenger, new PeripheralHostApiImpl(context, peripheralPlugin));
        setUpAdvertisePermission(messenger, this);
        adapterReceiver = new SystemEventReceiver(2, this);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Bond and adapter changes reach onBondStateChanged and the adapter state path through
        // this receiver.
        ContextCompat.registerReceiver(context, adapterReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * The BLUETOOTH_ADVERTISE check and request of the peripheral side, on the peripheral
     * channel's prefix; a null plugin clears both handlers.
     */
    static void setUpAdvertisePermission(BinaryMessenger messenger, GattCallbackHandler3 plugin) {
        String[] methods = {"hasAdvertisePermission", "requestAdvertisePermission"};
        for (int mode = 0; mode < methods.length; mode++) {
            BasicMessageChannel channel = new BasicMessageChannel(messenger,
                    "dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel." + methods[mode], PeripheralPigeonSetup.getCodec());
            channel.setMessageHandler(plugin == null ? null : new PermissionMessageHandler(plugin, mode));
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handlers first stops new Dart calls while scanning, advertising and the
        // gatts are shut down.
        CentralPigeonSetup.setUp(binding.getBinaryMessenger(), null);
        setUpAdvertisePermission(binding.getBinaryMessenger(), null);
        PeripheralPigeonSetup.setUp(PeripheralPigeonSetup.instance, binding.getBinaryMessenger(), null);
        if (adapterReceiver != null) {
            context.unregisterReceiver(adapterReceiver);
            adapterReceiver = null;
        }
        scanner.stopScan();
        peripheralPlugin.stop();
        // Each gatt is closed under the map's lock, so a concurrent connect cannot add one that
        // would escape the close.
        synchronized (gatts) {
            for (BluetoothGatt gatt : gatts.values()) {
                gatt.close();
            }
            gatts.clear();
        }
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // A reattach after a configuration change builds a new handler for the new activity; while
        // no activity is attached the field is null.
        permissionHandler = new PermissionHandler(binding.getActivity(), PERMISSION_REQUEST);
        binding.addRequestPermissionsResultListener(permissionHandler);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        permissionHandler = null;
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        permissionHandler = null;
    }

    // ---- adapter

    public final BluetoothAdapter adapter() {
        // The ChannelError thrown here reaches Dart as an error reply through the message
        // handler's catch.
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            throw new ChannelError("bluetoothNotAvailable", "Bluetooth is not available", null);
        }
        return adapter;
    }

    public final PowerState availability() {
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            return PowerState.UNSUPPORTED;
        }
        // Both transitional states report RESETTING. Any other adapter state reports UNKNOWN.
        switch (adapter.getState()) {
            case BluetoothAdapter.STATE_OFF:
                return PowerState.POWERED_OFF;
            case BluetoothAdapter.STATE_ON:
                return PowerState.POWERED_ON;
            case BluetoothAdapter.STATE_TURNING_ON:
            case BluetoothAdapter.STATE_TURNING_OFF:
                return PowerState.RESETTING;
            default:
                return PowerState.UNKNOWN;
        }
    }

    // ---- scan

    public final void startScan(UniversalScanFilter filter) {
        // Each service uuid becomes its own system ScanFilter, and a result matches if it passes
        // any one of them. An empty list scans with no filtering. A malformed uuid string throws
        // before the scan starts.
        List<ScanFilter> filters = new ArrayList<>();
        if (filter != null && filter.withServices != null) {
            for (Object uuid : filter.withServices) {
                filters.add(new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString((String) uuid)).build());
            }
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        List namePrefixes = filter == null ? null : filter.withNamePrefix;
        scanner.startScan(filters, settings, new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getDevice().getName();
                // Name prefixes are checked here, not by the system. A null or empty list lets
                // every result through. With the prefixes ["Heart"], the name "HeartRate-1"
                // passes, while a device with no name is dropped.
                if (namePrefixes != null && !namePrefixes.isEmpty() && !startsWithAny(name, namePrefixes)) {
                    return;
                }
                callbackChannel.onScanResult(describe(result));
            }

            @Override
            public void onScanFailed(int errorCode) {
                UniversalBleLogger.error("Scan failed: " + errorCode);
            }
        });
    }

    /**
     * A null name never matches, even for an empty prefix.
     */
    static boolean startsWithAny(String name, List prefixes) {
        if (name == null) {
            return false;
        }
        for (Object prefix : prefixes) {
            if (name.startsWith((String) prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The scan result Dart gets: device id, name, rssi, manufacturer data, service uuids, paired, time. */
    static List describe(ScanResult result) {
        // The list order (address, name, rssi, manufacturer map, service uuids, bonded, time) must
        // match Dart's decoding. The time is the wall clock at delivery, not the scan result's own
        // timestamp.
        BluetoothDevice device = result.getDevice();
        ScanRecord record = result.getScanRecord();
        Map<Long, byte[]> manufacturerData = new HashMap<>();
        List<String> services = new ArrayList<>();
        if (record != null) {
            SparseArray<byte[]> data = record.getManufacturerSpecificData();
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    // Manufacturer ids are widened to long for the map keys, and the rssi is
                    // widened in the same way below, so the numbers cross the channel as Long.
                    manufacturerData.put((long) data.keyAt(i), data.valueAt(i));
                }
            }
            if (record.getServiceUuids() != null) {
                for (ParcelUuid uuid : record.getServiceUuids()) {
                    services.add(uuid.toString());
                }
            }
        }
        return Arrays.asList(device.getAddress(), device.getName(), (long) result.getRssi(), manufacturerData, services,
                device.getBondState() == BluetoothDevice.BOND_BONDED, System.currentTimeMillis());
    }

    // ---- connection

    public final BluetoothDevice device(String deviceId) {
        // getRemoteDevice rejects a malformed address with an exception, which becomes an error
        // reply.
        return adapter().getRemoteDevice(deviceId);
    }

    BluetoothGatt gatt(String deviceId) {
        BluetoothGatt gatt;
        // Only the lookup is locked. The gatt is used after the lock is released.
        synchronized (gatts) {
            gatt = gatts.get(deviceId);
        }
        if (gatt == null) {
            throw new ChannelError("deviceDisconnected", "Device is not connected", deviceId);
        }
        return gatt;
    }

    public final void connect(String deviceId, boolean autoConnect) {
        BluetoothDevice device = device(deviceId);
        synchronized (gatts) {
            // Any previous gatt is removed and closed first. Its late callbacks then fail the
            // isCurrentGatt check and are ignored.
            BluetoothGatt old = gatts.remove(deviceId);
            if (old != null) {
                old.close();
            }
            BluetoothGatt gatt = device.connectGatt(context, autoConnect, new ClientCallback(), BluetoothDevice.TRANSPORT_LE);
            // On failure the old gatt has already been removed, so the device is left without a
            // connection.
            if (gatt == null) {
                throw new ChannelError("connectionFailed", "Failed to connect", deviceId);
            }
            gatts.put(deviceId, gatt);
            // A fresh ConnectionRequest marks this connection, and onServicesDiscovered looks it
            // up.
            requests.put(deviceId, new ConnectionRequest(autoConnect, handler, null));
        }
    }

    @Override
    public void connect(String deviceId, Boolean autoConnect, Object option1, Object option2, Object option3, kotlin.jvm.functions.Function1 result) {
        try {
            connect(deviceId, Boolean.TRUE.equals(autoConnect));
            result.invoke(Unit.INSTANCE);
        } catch (RuntimeException e) {
            result.invoke(ResultKt.createFailure(e));
        }
    }

    /** Finds the GATT client of a device by its id. */
    public final class Peers {
        public final BluetoothGatt find(String deviceId) {
            synchronized (gatts) {
                return gatts.get(deviceId);
            }
        }
    }

    public final void cacheServices(String address, List<String> services) {
        synchronized (servicesByDevice) {
            servicesByDevice.put(address, services);
        }
    }

    /**
     * The outcome of a finished service discovery: the service list, a kotlin.Result.Failure, or
     * null when the discovery belongs to a connection that is no longer the device's.
     */
    protected abstract Object discovered(BluetoothGatt gatt, ConnectionRequest request, int status);

    /**
     * Only asks the stack to disconnect. The map cleanup and the failing of pending replies happen
     * when onConnectionStateChange reports DISCONNECTED. An unknown id does nothing and does not
     * fail.
     */
    public final void disconnect(String deviceId) {
        BluetoothGatt gatt;
        synchronized (gatts) {
            gatt = gatts.get(deviceId);
        }
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** Whether this gatt is still the one held for its device: callbacks of a replaced one are dropped. */
    public final boolean isCurrentGatt(BluetoothGatt gatt) {
        synchronized (gatts) {
            return gatts.get(gatt.getDevice().getAddress()) == gatt;
        }
    }

    // ---- GATT operations that answer later

    void await(String key, Callback callback) {
        synchronized (pending) {
            if (pending.containsKey(key)) {
                throw new ChannelError("operationInProgress", "Operation already in progress", key);
            }
            pending.put(key, callback);
        }
    }

    /**
     * A missing key, such as a late or duplicate callback, is ignored. The reply always runs on
     * the main thread.
     */
    void finish(String key, Object result) {
        Callback callback;
        synchronized (pending) {
            callback = pending.remove(key);
        }
        if (callback != null) {
            handler.post(() -> callback.invoke(result));
        }
    }

    /** Fails the replies still waiting for a GATT callback of a device whose connection ended. */
    private void failPendingGatt(String address) {
        // Keys are collected under the lock and finished afterwards, because finish removes
        // entries and doing so inside the loop would break the keySet iteration. "#pair" keys are
        // left alone.
        List<String> keys = new ArrayList<>();
        synchronized (pending) {
            for (String key : pending.keySet()) {
                if (key.startsWith(address + "/") || key.equals(address + "#discover") || key.equals(address + "#mtu")) {
                    keys.add(key);
                }
            }
        }
        for (String key : keys) {
            finish(key, ResultKt.createFailure(new ChannelError("deviceDisconnected", "Device is not connected", address)));
        }
    }

    /**
     * The status goes in the details as text. -1 marks a request that the stack refused before any
     * callback.
     */
    static Object failure(String message, int status) {
        return ResultKt.createFailure(new ChannelError("failed", message, String.valueOf(status)));
    }

    public final void discoverServices(String deviceId, Callback callback) {
        BluetoothGatt gatt = gatt(deviceId);
        // The reply is parked before the stack call, so a callback that comes fast still finds it.
        await(deviceId + "#discover", callback);
        if (!gatt.discoverServices()) {
            finish(deviceId + "#discover", failure("Failed to discover services", -1));
        }
    }

    BluetoothGattCharacteristic characteristic(BluetoothGatt gatt, String service, String characteristic) {
        // An unknown service or characteristic throws characteristicNotFound, and a malformed uuid
        // throws IllegalArgumentException.
        BluetoothGattService gattService = gatt.getService(UUID.fromString(service));
        BluetoothGattCharacteristic found = gattService == null ? null : gattService.getCharacteristic(UUID.fromString(characteristic));
        if (found == null) {
            throw new ChannelError("characteristicNotFound", "Characteristic not found", characteristic);
        }
        return found;
    }

    static String key(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, String kind) {
        // Builds keys such as "<address>/<uuid>#read". The callbacks rebuild the same key from the
        // characteristic they receive, which is how a result finds its request.
        return gatt.getDevice().getAddress() + "/" + characteristic.getUuid().toString().toLowerCase(Locale.ROOT) + "#" + kind;
    }

    public final void readValue(String deviceId, String service, String characteristicId, Callback callback) {
        BluetoothGatt gatt = gatt(deviceId);
        BluetoothGattCharacteristic characteristic = characteristic(gatt, service, characteristicId);
        String key = key(gatt, characteristic, "read");
        await(key, callback);
        if (!gatt.readCharacteristic(characteristic)) {
            finish(key, failure("Failed to read", -1));
        }
    }

    /** withResponse false writes without response and answers at once. */
    public final void writeValue(String deviceId, String service, String characteristicId, byte[] value, boolean withResponse, Callback callback) {
        BluetoothGatt gatt = gatt(deviceId);
        BluetoothGattCharacteristic characteristic = characteristic(gatt, service, characteristicId);
        // The write type must be set before writeCharacteristic, because it decides whether the
        // stack waits for an acknowledgement.
        characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic.setValue(value);
        String key = key(gatt, characteristic, "write");
        // A write without response parks nothing. If onCharacteristicWrite still fires, finish
        // finds no key and ignores it.
        if (withResponse) {
            await(key, callback);
        }
        if (!gatt.writeCharacteristic(characteristic)) {
            if (withResponse) {
                finish(key, failure("Failed to write", -1));
            } else {
                // These direct invokes run on the calling thread, not through the handler.
                callback.invoke(failure("Failed to write", -1));
            }
        } else if (!withResponse) {
            callback.invoke(Unit.INSTANCE);
        }
    }

    /** mode 0 unsubscribes, 1 subscribes to notifications, 2 to indications. */
    public final void setNotifiable(String deviceId, String service, String characteristicId, long mode, Callback callback) {
        BluetoothGatt gatt = gatt(deviceId);
        BluetoothGattCharacteristic characteristic = characteristic(gatt, service, characteristicId);
        // A refusal here throws synchronously, so the message handler answers with the error.
        if (!gatt.setCharacteristicNotification(characteristic, mode != 0)) {
            throw new ChannelError("failed", "Failed to update subscription state", characteristicId);
        }
        BluetoothGattDescriptor config = characteristic.getDescriptor(CONFIG_DESCRIPTOR);
        // Without the configuration descriptor, only local delivery changes, and the call succeeds
        // at once.
        if (config == null) {
            callback.invoke(Unit.INSTANCE);
            return;
        }
        // Mode 2 enables indications, mode 0 disables, and any other non-zero mode, such as 1 or
        // 3, enables notifications.
        config.setValue(mode == 0 ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : mode == 2 ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        String key = key(gatt, characteristic, "notify");
        await(key, callback);
        if (!gatt.writeDescriptor(config)) {
            finish(key, failure("Failed to update subscription state", -1));
        }
    }

    public final void requestMtu(String deviceId, long mtu, Callback callback) {
        BluetoothGatt gatt = gatt(deviceId);
        await(deviceId + "#mtu", callback);
        // The requested value is cast to int. The reply is the MTU that onMtuChanged reports,
        // which may differ from the one requested.
        if (!gatt.requestMtu((int) mtu)) {
            finish(deviceId + "#mtu", failure("Failed to request MTU", -1));
        }
    }

    // ---- bonding

    /** Answers true at once when already bonded; else when the bond state broadcast comes. */
    public final void pair(String deviceId, Callback callback) {
        BluetoothDevice device = device(deviceId);
        // A device that is already bonded answers TRUE without parking anything or broadcasting a
        // pair event.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            callback.invoke(Boolean.TRUE);
            return;
        }
        await(deviceId + "#pair", callback);
        // If createBond is accepted, the reply waits for onBondStateChanged from the bond
        // receiver.
        if (!device.createBond()) {
            finish(deviceId + "#pair", failure("Failed to pair", -1));
        }
    }

    /** TaskRunnable kind 17's name of isCurrentGatt. */
    public boolean isCurrent(BluetoothGatt gatt) {
        return isCurrentGatt(gatt);
    }

    /**
     * A connection change of one device, sent to Dart (TaskRunnable kind 17, DispatchRunnable
     * kind 22); the two options are not sent. reply gets Unit once it is handed on.
     */
    public final void respond(String address, boolean connected, String error, Object option1, Object option2, kotlin.jvm.functions.Function1 reply) {
        callbackChannel.onConnectionChanged(address, connected, error);
        reply.invoke(Unit.INSTANCE);
    }

    /** From the bond-state receiver: bonded, or not, and whether it ended an attempt that failed. */
    public final void onBondStateChanged(String address, boolean bonded, boolean failed) {
        // If no pair call is waiting, finish does nothing, and Dart still gets the state event
        // below.
        finish(address + "#pair", Boolean.valueOf(bonded));
        String error = failed ? "Failed to pair" : null;
        handler.post(() -> callbackChannel.onPairStateChange(address, bonded, error));
    }

    /** One BluetoothGattCallback serves every device; each event is matched to its waiting reply. */
    final class ClientCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A STATE_DISCONNECTED event cleans up and then sends connected false. A
            // STATE_CONNECTED event sends connected true. The intermediate states return without
            // sending anything.
            String address = gatt.getDevice().getAddress();
            boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean current = false;
                synchronized (gatts) {
                    // Only the gatt still held for the address is removed, so the disconnect of a
                    // replaced gatt does not drop the new connection or its pending replies.
                    if (gatts.get(address) == gatt) {
                        gatts.remove(address);
                        requests.remove(address);
                        current = true;
                    }
                }
                // Every disconnected gatt is closed, whether or not it is still the current one.
                gatt.close();
                if (current) {
                    failPendingGatt(address);
                }
            } else if (!connected) {
                return;
            }
            // Any non-success status, on a connect or a disconnect, gives the text "Connection
            // failed with status " followed by the status.
            String error = status == BluetoothGatt.GATT_SUCCESS ? null : "Connection failed with status " + status;
            handler.post(() -> callbackChannel.onConnectionChanged(address, connected, error));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String address = gatt.getDevice().getAddress();
            ConnectionRequest request;
            synchronized (gatts) {
                request = requests.get(address);
            }
            // No request means the device is no longer connected. A null outcome from discovered
            // means a stale connection. In both cases the discovery reply is left waiting.
            Object outcome = request == null ? null : discovered(gatt, request, status);
            if (outcome != null) {
                finish(address + "#discover", outcome);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            // The reply is the raw bytes on success, or a Failure carrying the status.
            finish(key(gatt, characteristic, "read"), status == BluetoothGatt.GATT_SUCCESS ? value : failure("Failed to read", status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Older platforms call this form. It forwards the characteristic's stored value, so
            // both forms end in the same finish.
            onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            finish(key(gatt, characteristic, "write"), status == BluetoothGatt.GATT_SUCCESS ? Unit.INSTANCE : failure("Failed to write", status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only the configuration descriptor completes a notify request. Other descriptor
            // writes finish nothing.
            if (CONFIG_DESCRIPTOR.equals(descriptor.getUuid())) {
                finish(key(gatt, descriptor.getCharacteristic(), "notify"),
                        status == BluetoothGatt.GATT_SUCCESS ? Unit.INSTANCE : failure("Failed to update subscription state", status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Value changes need no pending reply. They are handed to a DispatchTask on the main
            // thread.
            handler.post(new app.ble.dispatch.DispatchTask(GattCallbackHandler3.this, gatt, characteristic, value, 7));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // The MTU is boxed as a Long to match the channel's integer type.
            finish(gatt.getDevice().getAddress() + "#mtu", status == BluetoothGatt.GATT_SUCCESS ? (Object) (long) mtu : failure("Failed to request MTU", status));
        }
    }
}
