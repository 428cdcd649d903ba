package app.ble.channel;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;

/** Reads the Bluetooth broadcasts the BLE plugin's receiver gets. */
public final class BleIntentParser {
    private BleIntentParser() {
    }

    /** The device and state of an ACTION_BOND_STATE_CHANGED intent, or null when it names no device. */
    public static BondStateEvent parseBondState(Intent intent) {
        BluetoothDevice device = Build.VERSION.SDK_INT >= 33
                ? intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class)
                : intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (device == null) {
            return null;
        }
        return new BondStateEvent(device, intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE));
    }
}
