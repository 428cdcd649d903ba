/*
 * Wraps one nullable closeGattOnDetach flag as a value object. Its equality, hash and text form
 * depend only on that flag.
 */
package ble;

import app.parcel.NullSafe;

public final class AndroidConnectionOptions {

    public final Boolean closeGattOnDetach;

    public AndroidConnectionOptions(Boolean closeGattOnDetach) {
        this.closeGattOnDetach = closeGattOnDetach;
    }

    @Override
    public final boolean equals(Object obj) {
        // Returns false for null or for any object whose runtime class is not exactly
        // AndroidConnectionOptions. Only then does it take the identity shortcut.
        if (obj != null && obj.getClass().equals(AndroidConnectionOptions.class)) {
            if (this == obj) {
                return true;
            }
            return NullSafe.equal(this.closeGattOnDetach, ((AndroidConnectionOptions) obj).closeGattOnDetach);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Adds the class hash times 31 to the flag's hash, so this type's hash differs from a bare
        // flag hash.
        return NullSafe.hash(this.closeGattOnDetach) + (AndroidConnectionOptions.class.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "AndroidConnectionOptions(closeGattOnDetach=" + this.closeGattOnDetach + ")";
    }
}
