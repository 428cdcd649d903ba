/*
 * Test setup, not a test: the remote BLE devices that the runner (AppHost) plays, as it plays the GPS, through the
 * hooks of Robolectric's Bluetooth shadows. A peripheral's advertisement reaches the scans that run (Robolectric
 * replays stored advertisements only to scans whose filter matches them), connectGatt to it connects, and the app's
 * client finds its services, reads, writes and subscribes (ShadowBluetoothGatt). A central reaches the app's GATT
 * server through the server's callback. Two shadows add what Robolectric lacks: a peripheral accepts a bond request
 * (bonding, then bonded, each with the system's broadcast), and what the app notifies to a central is printed
 * (Robolectric's server shadow keeps no notifications).
 *
 * Steps, after "ble":
 *   peripheral <address> <json>         a device in range: {"name", "rssi", "advertised": [service uuids],
 *                                       "manufacturerData": {"<company id>": bytes}, "services": [{"uuid",
 *                                       "characteristics": [{"uuid", "properties" (PROPERTY_* bits), "value"}]}]}
 *   notify <address> <characteristic> <bytes>               the peripheral notifies its subscribed client
 *   bond <address> bonding|bonded|none                      the bond state and its broadcast
 *   central <address> connect|disconnect                    a central on the app's GATT server
 *   mtu <address> <mtu>                                     that central's MTU
 *   write <address> <characteristic> <descriptor> <bytes>   that central writes a descriptor of the app's server
 */
package fr.talremex.nonetchat;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

final class BleDevices {
    static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Each peripheral's GATT services, by address. */
    private final Map<String, List<BluetoothGattService>> peripherals = new HashMap<>();
    private int requestId;

    void step(String line) throws Exception {
        String[] parts = line.split("\\s+", 3);
        BluetoothDevice device = adapter().getRemoteDevice(parts[1]);
        switch (parts[0]) {
            case "peripheral":
                peripheral(device, (Map<?, ?>) AppHost.json(parts[2]));
                break;
            case "notify": {
                String[] rest = parts[2].split("\\s+", 2);
                notify(device, UUID.fromString(rest[0]), (byte[]) AppHost.json(rest[1]));
                break;
            }
            case "bond":
                bond(device, BluetoothDevice.BOND_NONE + Arrays.asList("none", "bonding", "bonded").indexOf(parts[2]));
                break;
            case "central":
                if (parts[2].equals("connect")) {
                    shadowOf(server()).notifyConnection(device);
                } else {
                    shadowOf(server()).notifyDisconnection(device);
                }
                break;
            case "mtu":
                shadowOf(server()).getGattServerCallback().onMtuChanged(device, Integer.parseInt(parts[2]));
                break;
            case "write": {
                String[] rest = parts[2].split("\\s+", 3);
                BluetoothGattDescriptor descriptor = characteristic(server().getServices(), UUID.fromString(rest[0]))
                        .getDescriptor(UUID.fromString(rest[1]));
                shadowOf(server()).getGattServerCallback().onDescriptorWriteRequest(device, ++requestId, descriptor, false, true, 0,
                        (byte[]) AppHost.json(rest[2]));
                break;
            }
            default:
                throw new IllegalArgumentException("unknown ble step " + parts[0]);
        }
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * A device in range: connectGatt to it connects (posted, as the device answers) and its client finds its services,
     * with notifications allowed where a characteristic notifies or indicates; its advertisement reaches the scans that
     * run, through their filters (an empty list takes every device).
     */
    private void peripheral(BluetoothDevice device, Map<?, ?> spec) {
        List<BluetoothGattService> services = new ArrayList<>();
        for (Object item : list(spec.get("services"))) {
            Map<?, ?> service = (Map<?, ?>) item;
            BluetoothGattService gattService = new BluetoothGattService(UUID.fromString((String) service.get("uuid")),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (Object entry : list(service.get("characteristics"))) {
                Map<?, ?> characteristic = (Map<?, ?>) entry;
                int properties = (Integer) characteristic.get("properties");
                BluetoothGattCharacteristic gattCharacteristic = new BluetoothGattCharacteristic(
                        UUID.fromString((String) characteristic.get("uuid")), properties, 0);
                gattCharacteristic.setValue((byte[]) characteristic.get("value"));
                if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                    gattCharacteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG_DESCRIPTOR,
                            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                }
                gattService.addCharacteristic(gattCharacteristic);
            }
            services.add(gattService);
        }
        peripherals.put(device.getAddress(), services);
        DeviceShadow shadow = (DeviceShadow) shadowOf(device);
        shadow.setName((String) spec.get("name"));
        shadow.inRange = true;
        shadow.setGattConnectionInterceptor(gatt -> {
            for (BluetoothGattService service : services) {
                shadowOf(gatt).addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getDescriptor(CONFIG_DESCRIPTOR) != null) {
                        shadowOf(gatt).allowCharacteristicNotification(characteristic);
                    }
                }
            }
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
        });
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement(spec)), (Integer) spec.get("rssi"),
                SystemClock.elapsedRealtimeNanos());
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(adapter().getBluetoothLeScanner()).getActiveScans()) {
            if (scan.scanCallback() != null
                    && (scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(filter -> filter.matches(result)))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** The advertising data as AD structures: flags, the complete local name, 128-bit service uuids, manufacturer data. */
    private static byte[] advertisement(Map<?, ?> spec) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        structure(data, 0x01, new byte[] {0x06});
        if (spec.get("name") != null) {
            structure(data, 0x09, ((String) spec.get("name")).getBytes(StandardCharsets.UTF_8));
        }
        List<?> advertised = list(spec.get("advertised"));
        ByteBuffer uuids = ByteBuffer.allocate(16 * advertised.size()).order(ByteOrder.LITTLE_ENDIAN);
        for (Object item : advertised) {
            UUID uuid = UUID.fromString((String) item);
            uuids.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits());
        }
        if (!advertised.isEmpty()) {
            structure(data, 0x07, uuids.array());
        }
        Map<?, ?> manufacturerData = spec.get("manufacturerData") == null ? Collections.emptyMap()
                : (Map<?, ?>) spec.get("manufacturerData");
        for (Map.Entry<?, ?> entry : manufacturerData.entrySet()) {
            byte[] payload = (byte[]) entry.getValue();
            int company = Integer.parseInt((String) entry.getKey());
            structure(data, 0xff, ByteBuffer.allocate(2 + payload.length).order(ByteOrder.LITTLE_ENDIAN)
                    .putShort((short) company).put(payload).array());
        }
        return data.toByteArray();
    }

    private static void structure(ByteArrayOutputStream data, int type, byte[] value) {
        data.write(value.length + 1);
        data.write(type);
        data.write(value, 0, value.length);
    }

    private static List<?> list(Object value) {
        return value == null ? Collections.emptyList() : (List<?>) value;
    }

    private static BluetoothGattCharacteristic characteristic(List<BluetoothGattService> services, UUID uuid) {
        for (BluetoothGattService service : services) {
            if (service.getCharacteristic(uuid) != null) {
                return service.getCharacteristic(uuid);
            }
        }
        throw new IllegalArgumentException("no characteristic " + uuid);
    }

    /** The peripheral's notification (or indication) of a new value, to its connected client once it subscribed. */
    private void notify(BluetoothDevice device, UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = characteristic(peripherals.get(device.getAddress()), uuid);
        BluetoothGattDescriptor config = characteristic.getDescriptor(CONFIG_DESCRIPTOR);
        if (config == null || config.getValue() == null || config.getValue()[0] == 0) {
            throw new IllegalStateException("no client subscribed to " + uuid);
        }
        characteristic.setValue(value);
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            if (shadowOf(gatt).isConnected()) {
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
            }
        }
    }

    /** The device's bond state, then the system's ACTION_BOND_STATE_CHANGED broadcast. */
    static void bond(BluetoothDevice device, int state) {
        int previous = device.getBondState();
        shadowOf(device).setBondState(state);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }

    /** The GATT server that the app opened. */
    private static BluetoothGattServer server() {
        if (GattServerShadow.opened == null) {
            throw new IllegalStateException("the app has no GATT server open");
        }
        return GattServerShadow.opened;
    }

    /** A peripheral in range accepts a bond request: bonding, then bonded, each with its broadcast. */
    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice {
        @RealObject private BluetoothDevice device;
        boolean inRange;

        @Implementation
        @Override
        protected boolean createBond() {
            if (!inRange) {
                return super.createBond();
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                bond(device, BluetoothDevice.BOND_BONDING);
                bond(device, BluetoothDevice.BOND_BONDED);
            });
            return true;
        }
    }

    /** The app's GATT server: keeps the one opened last, and prints what the app notifies to a central. */
    @Implements(BluetoothGattServer.class)
    public static class GattServerShadow extends ShadowBluetoothGattServer {
        static BluetoothGattServer opened;
        @RealObject private BluetoothGattServer server;

        @Override
        public void setGattServerCallback(BluetoothGattServerCallback callback) {
            super.setGattServerCallback(callback);
            opened = server;
        }

        @Implementation
        protected boolean notifyCharacteristicChanged(BluetoothDevice device, BluetoothGattCharacteristic characteristic, boolean confirm) {
            System.out.println("  to central " + device.getAddress() + ": " + (confirm ? "indication " : "notification ")
                    + characteristic.getUuid() + " " + Arrays.toString(characteristic.getValue()));
            return true;
        }
    }
}
