package ble;

import java.util.List;

/** A discovered characteristic: uuid, properties (BluetoothGattCharacteristic PROPERTY_* bits) and descriptors. */
public final class CharacteristicInfo {
    public final String uuid;
    public final List properties;
    public final List descriptors;

    public CharacteristicInfo(String uuid, List properties, List descriptors) {
        this.uuid = uuid;
        this.properties = properties;
        this.descriptors = descriptors;
    }
}
