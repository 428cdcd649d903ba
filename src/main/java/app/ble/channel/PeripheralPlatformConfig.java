/*
 * Immutable wrapper around one PeripheralAndroidOptions that delegates equality, hashing and
 * printing to it.
 */
package app.ble.channel;

import app.work.ParcelWriter;

public final class PeripheralPlatformConfig {
    public final PeripheralAndroidOptions android;

    public PeripheralPlatformConfig(PeripheralAndroidOptions android) {
        this.android = android;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && obj.getClass().equals(PeripheralPlatformConfig.class)) {
            if (this == obj) {
                return true;
            }
            return ParcelWriter.equal(this.android, ((PeripheralPlatformConfig) obj).android);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is the class hash times 31 plus the options' hash, the same fold the sibling
        // types use.
        return ParcelWriter.hashCodeOf(this.android) + (PeripheralPlatformConfig.class.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // String concatenation calls the options' toString, or prints null when android is null.
        return "PeripheralPlatformConfig(android=" + this.android + ")";
    }
}
