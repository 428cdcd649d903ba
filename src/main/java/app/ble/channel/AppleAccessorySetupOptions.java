/*
 * Immutable value holder for a single list of items; equality, hashing and the text form all come
 * from that one list, so two instances with equal lists compare and hash alike.
 */
package app.ble.channel;

import app.work.ParcelWriter;

import java.util.List;

public final class AppleAccessorySetupOptions {
    public final List items;

    public AppleAccessorySetupOptions(List items) {
        this.items = items;
    }

    @Override
    public boolean equals(Object other) {
        // Runtime classes are compared exactly, so null or any other type returns false before the
        // cast below.
        if (other == null || !other.getClass().equals(AppleAccessorySetupOptions.class)) return false;
        if (this == other) return true;
        AppleAccessorySetupOptions that = (AppleAccessorySetupOptions)other;
        return ParcelWriter.areEqual(this.items, that.items);
    }

    @Override
    public int hashCode() {
        int result = AppleAccessorySetupOptions.class.hashCode();
        result = result * 31 + ParcelWriter.hashCodeOf(this.items);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AppleAccessorySetupOptions(");
        sb.append("items=");
        sb.append(this.items);
        sb.append(")");
        return sb.toString();
    }
}
