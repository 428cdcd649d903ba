/*
 * Immutable descriptor made of a uuid, raw bytes and a permissions list, with field-wise equality,
 * hashing and a string form.
 */
package app.ble.channel;

import java.util.Arrays;
import java.util.List;

import app.work.ParcelWriter;

public final class PeripheralDescriptor {
    public final String uuid;
    /**
     * Stored by reference; the constructor makes no copy.
     */
    public final byte[] value;
    public final List permissions;

    public PeripheralDescriptor(String uuid, byte[] value, List permissions) {
        this.uuid = uuid;
        this.value = value;
        this.permissions = permissions;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && obj.getClass().equals(PeripheralDescriptor.class)) {
            if (this != obj) {
                PeripheralDescriptor peripheralDescriptor = (PeripheralDescriptor) obj;
                // Checks run in the order uuid, value, permissions, and any mismatch returns
                // false.
                if (!ParcelWriter.equal(this.uuid, peripheralDescriptor.uuid) || !ParcelWriter.equal(this.value, peripheralDescriptor.value) || !ParcelWriter.equal(this.permissions, peripheralDescriptor.permissions)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The fold order differs from the field order: ((C*31 + h(uuid))*31 + h(value))*31 +
        // h(permissions).
        return ((ParcelWriter.hashCodeOf(this.value) + ((ParcelWriter.hashCodeOf(this.uuid) + (PeripheralDescriptor.class.hashCode() * 31)) * 31)) * 31) + ParcelWriter.hashCodeOf(this.permissions);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("PeripheralDescriptor(uuid=");
        sb.append(this.uuid);
        sb.append(", value=");
        // Arrays.toString shows the byte contents rather than the array's identity.
        sb.append(Arrays.toString(this.value));
        sb.append(", permissions=");
        sb.append(this.permissions);
        sb.append(")");
        return sb.toString();
    }
}
