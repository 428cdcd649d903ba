/*
 * Starts the program (MainActivity from the manifest) and sends universal_ble Pigeon messages as Dart
 * does, encoded with the project's own codec (app.ble.channel.ChannelSession): the central channel's
 * availability and a read that a device leaves unanswered as it goes (CentralMessageHandler ->
 * GattCallbackHandler3), and the peripheral channel's readiness, advertising (with its timeout and its
 * end) and GATT services (BleMessageHandler -> PeripheralHostApiImpl).
 */
package fr.talremex.nonetchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ble.channel.ChannelSession;
import app.ble.channel.PeripheralService;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BlePigeonChannelTest.AdvertiserShadow.class, BlePigeonChannelTest.DeviceGoneShadow.class, BleDevices.DeviceShadow.class})
public class BlePigeonChannelTest {
    private static final String PLATFORM = "dev.flutter.pigeon.universal_ble.UniversalBlePlatformChannel.";
    private static final String PERIPHERAL = "dev.flutter.pigeon.universal_ble.UniversalBlePeripheralChannel.";
    private static final String SERVICE = "0000feed-0000-1000-8000-00805f9b34fb";
    private static final String DEVICE = "C0:FF:EE:00:00:01";
    private static final String VALUE = "00002a6e-0000-1000-8000-00805f9b34fb";
    private final AppHost host = new AppHost();
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        host.start();
        adapter = ((BluetoothManager) host.app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    /** Sends one Pigeon message (its argument list) and returns the reply's string form. */
    private String send(String channel, Object... args) {
        List<Object> message = new ArrayList<>(Arrays.asList(args));
        return String.valueOf(host.dart().messageFromDart(channel, message, new ChannelSession(), 10_000L, AppHost::pump));
    }

    @Test
    public void centralReportsTheAdapterState() {
        // Robolectric's adapter starts in state 0, none of Android's four: the code answers UNKNOWN.
        assertEquals("[UNKNOWN]", send(PLATFORM + "getBluetoothAvailabilityState"));
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        assertEquals("[POWERED_ON]", send(PLATFORM + "getBluetoothAvailabilityState"));
        shadowOf(adapter).setState(BluetoothAdapter.STATE_TURNING_OFF);
        assertEquals("[RESETTING]", send(PLATFORM + "getBluetoothAvailabilityState"));
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        assertEquals("[POWERED_OFF]", send(PLATFORM + "getBluetoothAvailabilityState"));
    }

    @Test
    public void aReadThatTheDeviceLeavesUnansweredFailsWhenItDisconnects() throws Exception {
        shadowOf(host.app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        host.bluetooth(true);
        new BleDevices().step("peripheral " + DEVICE + " {\"name\": \"Sensor-1\", \"rssi\": -58, \"services\": [{\"uuid\": \""
                + SERVICE + "\", \"characteristics\": [{\"uuid\": \"" + VALUE + "\", \"properties\": 2, \"value\": {\"$bytes\": [1]}}]}]}");
        assertEquals("[null]", send(PLATFORM + "connect", DEVICE));
        AppHost.pump();
        send(PLATFORM + "discoverServices", DEVICE);
        // Dart's read gets an answer, the device's end, instead of waiting for ever.
        String reply = send(PLATFORM + "readValue", DEVICE, SERVICE, VALUE);
        assertTrue(reply, reply.contains("deviceDisconnected"));
    }

    @Test
    public void peripheralServesItsGattServices() {
        assertEquals("[UNAUTHORIZED]", send(PERIPHERAL + "getReadinessState"));
        shadowOf(host.app()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setEnabled(false);
        assertEquals("[BLUETOOTH_OFF]", send(PERIPHERAL + "getReadinessState"));
        shadowOf(adapter).setEnabled(true);
        assertEquals("[READY]", send(PERIPHERAL + "getReadinessState"));
        assertEquals("[IDLE]", send(PERIPHERAL + "getAdvertisingState"));
        // Advertising asked to stop after 1000 ms hands that timeout to Android.
        assertEquals("[null]", send(PERIPHERAL + "startAdvertising", Collections.singletonList(SERVICE), null, 1000L, null, null));
        AppHost.pump();
        assertEquals("[ADVERTISING]", send(PERIPHERAL + "getAdvertisingState"));
        assertEquals(1000, AdvertiserShadow.lastSettings.getTimeout());

        assertEquals("[null]", send(PERIPHERAL + "addService", new PeripheralService(SERVICE, true, Collections.emptyList())));
        assertEquals("[[" + SERVICE + "]]", send(PERIPHERAL + "getServices"));
        assertEquals("[null]", send(PERIPHERAL + "removeService", SERVICE));
        assertEquals("[[]]", send(PERIPHERAL + "getServices"));

        // Once the timeout has passed, advertising has stopped and Dart is told, as after stopAdvertising.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[STOPPED]", send(PERIPHERAL + "getAdvertisingState"));
        List<DartExecutor.Message> sent = host.dart().sentToDart();
        DartExecutor.Message last = sent.get(sent.size() - 1);
        assertEquals("dev.flutter.pigeon.universal_ble.UniversalBlePeripheralCallback.onAdvertisingStateChange", last.channel);
        assertEquals("[STOPPED, null]", String.valueOf(last.decode(new ChannelSession())));
    }

    /** Test setup: a remote device that goes out of range as a read is asked of it, before it answers. */
    @Implements(BluetoothGatt.class)
    public static class DeviceGoneShadow extends ShadowBluetoothGatt {
        @RealObject private BluetoothGatt gatt;

        @Implementation
        protected boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
            new Handler(Looper.getMainLooper()).post(() -> notifyDisconnection(gatt.getDevice().getAddress()));
            return true;
        }
    }

    /**
     * Test setup: the device's advertiser, which starts at once and keeps the settings it was given (Robolectric's
     * shadow does not show them).
     */
    @Implements(BluetoothLeAdvertiser.class)
    public static class AdvertiserShadow extends ShadowBluetoothLeAdvertiser {
        static AdvertiseSettings lastSettings;

        @Implementation
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseData response, AdvertiseCallback callback) {
            lastSettings = settings;
            callback.onStartSuccess(settings);
        }
    }
}
