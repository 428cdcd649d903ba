/*
 * Wraps one nullable clearGattCache flag as a value object. Equality, hashing and toString depend
 * only on that flag.
 */
package ble;

import app.parcel.NullSafe;

public final class AndroidDiscoverServicesOptions {

    public final Boolean clearGattCache;

    public AndroidDiscoverServicesOptions(Boolean clearGattCache) {
        this.clearGattCache = clearGattCache;
    }

    @Override
    public final boolean equals(Object obj) {
        // An exact runtime-class match is required before comparing. Null and every other type
        // give false.
        if (obj != null && obj.getClass().equals(AndroidDiscoverServicesOptions.class)) {
            if (this == obj) {
                return true;
            }
            return NullSafe.equal(this.clearGattCache, ((AndroidDiscoverServicesOptions) obj).clearGattCache);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Adds the class hash times 31 to the flag's hash, so this type's hash differs from a bare
        // flag hash.
        return NullSafe.hash(this.clearGattCache) + (AndroidDiscoverServicesOptions.class.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "AndroidDiscoverServicesOptions(clearGattCache=" + this.clearGattCache + ")";
    }
}
