package ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;

import app.ble.channel.ChannelError;

/** Helpers of the central side: the errors its calls fail with and the properties of a characteristic. */
public final class BondIntentParser {
    static final int[] PROPERTIES = {
            BluetoothGattCharacteristic.PROPERTY_BROADCAST,
            BluetoothGattCharacteristic.PROPERTY_READ,
            BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_INDICATE,
            BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE,
            BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS,
    };

    private BondIntentParser() {
    }

    public static ChannelError newException(BleErrorCode code, String message, Object details) {
        return new ChannelError(code.name(), message, details);
    }

    /** The property bits the characteristic has, one list item (a Long) each, lowest first. */
    public static ArrayList propertiesOf(BluetoothGattCharacteristic characteristic) {
        ArrayList properties = new ArrayList();
        int flags = characteristic.getProperties();
        for (int property : PROPERTIES) {
            if ((flags & property) != 0) {
                properties.add((long) property);
            }
        }
        return properties;
    }
}
