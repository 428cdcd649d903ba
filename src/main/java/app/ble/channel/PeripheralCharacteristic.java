/*
 * Immutable description of one characteristic: a uuid string, three lists and a raw byte value,
 * with field-by-field equality, hashing and a string form. The lists are raw types, so nothing
 * here constrains their element types.
 */
package app.ble.channel;

import java.util.Arrays;
import java.util.List;

import app.work.ParcelWriter;

public final class PeripheralCharacteristic {
    public final String uuid;
    public final List properties;
    public final List permissions;
    public final List descriptors;
    /**
     * The constructor stores this array reference as given, so later writes by the caller to that
     * array show through this object.
     */
    public final byte[] value;

    public PeripheralCharacteristic(String uuid, List properties, List permissions, List descriptors, byte[] value) {
        this.uuid = uuid;
        this.properties = properties;
        this.permissions = permissions;
        this.descriptors = descriptors;
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && obj.getClass().equals(PeripheralCharacteristic.class)) {
            if (this != obj) {
                PeripheralCharacteristic peripheralCharacteristic = (PeripheralCharacteristic) obj;
                // Fields are compared in declaration order, and the first mismatch returns false;
                // all five must match.
                if (!ParcelWriter.equal(this.uuid, peripheralCharacteristic.uuid) || !ParcelWriter.equal(this.properties, peripheralCharacteristic.properties) || !ParcelWriter.equal(this.permissions, peripheralCharacteristic.permissions) || !ParcelWriter.equal(this.descriptors, peripheralCharacteristic.descriptors) || !ParcelWriter.equal(this.value, peripheralCharacteristic.value)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts from the class hash and adds uuid, properties, permissions, descriptors and value
        // in that order, multiplying the running total by 31 before each addition.
        return ParcelWriter.hashCodeOf(this.value) + ((ParcelWriter.hashCodeOf(this.descriptors) + ((ParcelWriter.hashCodeOf(this.permissions) + ((ParcelWriter.hashCodeOf(this.properties) + ((ParcelWriter.hashCodeOf(this.uuid) + (PeripheralCharacteristic.class.hashCode() * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PeripheralCharacteristic(uuid=");
        sb.append(this.uuid);
        sb.append(", properties=");
        sb.append(this.properties);
        sb.append(", permissions=");
        sb.append(this.permissions);
        sb.append(", descriptors=");
        sb.append(this.descriptors);
        sb.append(", value=");
        // Arrays.toString prints the bytes, e.g. [1, 2]; appending the array directly would print
        // only its type and identity hash.
        sb.append(Arrays.toString(this.value));
        sb.append(")");
        return sb.toString();
    }
}
