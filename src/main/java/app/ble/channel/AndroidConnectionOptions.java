/*
 * Immutable value holding one optional Android connection flag. Equality, hashing and text all
 * come from that single boxed field, so two instances with the same flag are interchangeable as
 * keys.
 */
package app.ble.channel;

import app.work.ParcelWriter;

public final class AndroidConnectionOptions {
    /**
     * Boxed, so null means unset alongside true and false; toString prints it as null.
     */
    public final Boolean closeGattOnDetach;

    public AndroidConnectionOptions(Boolean closeGattOnDetach) {
        this.closeGattOnDetach = closeGattOnDetach;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !obj.getClass().equals(AndroidConnectionOptions.class)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        AndroidConnectionOptions androidConnectionOptions = (AndroidConnectionOptions) obj;
        return ParcelWriter.areEqual(this.closeGattOnDetach, androidConnectionOptions.closeGattOnDetach);
    }

    @Override
    public final int hashCode() {
        return ParcelWriter.hashCodeOf(this.closeGattOnDetach) + (AndroidConnectionOptions.class.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "AndroidConnectionOptions(closeGattOnDetach=" + this.closeGattOnDetach + ')';
    }
}
