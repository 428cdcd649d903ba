/*
 * Immutable value holding one optional flag for service discovery. equals, hashCode and toString
 * depend only on that field, so instances compare by value.
 */
package app.ble.channel;

import app.work.ParcelWriter;

public final class AndroidDiscoverServicesOptions {
    public final Boolean clearGattCache;

    public AndroidDiscoverServicesOptions(Boolean clearGattCache) {
        this.clearGattCache = clearGattCache;
    }

    @Override
    public final boolean equals(Object obj) {
        // An exact class match is required before the cast below, so null and objects of any other
        // type compare unequal.
        if (obj == null || !obj.getClass().equals(AndroidDiscoverServicesOptions.class)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        AndroidDiscoverServicesOptions androidDiscoverServicesOptions = (AndroidDiscoverServicesOptions) obj;
        return ParcelWriter.areEqual(this.clearGattCache, androidDiscoverServicesOptions.clearGattCache);
    }

    @Override
    public final int hashCode() {
        return ParcelWriter.hashCodeOf(this.clearGattCache) + (AndroidDiscoverServicesOptions.class.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "AndroidDiscoverServicesOptions(clearGattCache=" + this.clearGattCache + ')';
    }
}
