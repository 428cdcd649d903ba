/*
 * Value wrapper around a descriptor uuid string; equality, hashing and the text form depend only
 * on uuid.
 */
package app.ble.channel;

import app.work.ParcelWriter;

public final class UniversalBleDescriptor {
    public final String uuid;

    public UniversalBleDescriptor(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !other.getClass().equals(UniversalBleDescriptor.class)) return false;
        if (this == other) return true;
        UniversalBleDescriptor that = (UniversalBleDescriptor)other;
        return ParcelWriter.areEqual(this.uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        // Mixing in the class hash makes the result differ from the uuid's own hash, while two
        // descriptors with equal uuids still get the same value.
        int result = UniversalBleDescriptor.class.hashCode();
        result = result * 31 + ParcelWriter.hashCodeOf(this.uuid);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UniversalBleDescriptor(");
        sb.append("uuid=");
        sb.append(this.uuid);
        sb.append(")");
        return sb.toString();
    }
}
