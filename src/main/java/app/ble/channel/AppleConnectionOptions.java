/*
 * Value holder for three nullable notification switches for connection, disconnection and
 * notification; equality, hashing and the text form all walk the three fields in the same order.
 */
package app.ble.channel;

import app.work.ParcelWriter;

public final class AppleConnectionOptions {
    /**
     * Boxed Boolean, so null is a third state besides true and false, and it takes part in
     * equality and hashing like the other values.
     */
    public final Boolean notifyOnConnection;
    public final Boolean notifyOnDisconnection;
    public final Boolean notifyOnNotification;

    public AppleConnectionOptions(Boolean notifyOnConnection, Boolean notifyOnDisconnection, Boolean notifyOnNotification) {
        this.notifyOnConnection = notifyOnConnection;
        this.notifyOnDisconnection = notifyOnDisconnection;
        this.notifyOnNotification = notifyOnNotification;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || !other.getClass().equals(AppleConnectionOptions.class)) return false;
        if (this == other) return true;
        AppleConnectionOptions that = (AppleConnectionOptions)other;
        // Fields are compared pair by pair through ParcelWriter.areEqual, and the chain stops at
        // the first mismatch.
        return ParcelWriter.areEqual(this.notifyOnConnection, that.notifyOnConnection) && ParcelWriter.areEqual(this.notifyOnDisconnection, that.notifyOnDisconnection) && ParcelWriter.areEqual(this.notifyOnNotification, that.notifyOnNotification);
    }

    @Override
    public int hashCode() {
        // Seeds with the class hash and then folds in each field with the factor 31, so the order
        // of the fields is part of the result.
        int result = AppleConnectionOptions.class.hashCode();
        result = result * 31 + ParcelWriter.hashCodeOf(this.notifyOnConnection);
        result = result * 31 + ParcelWriter.hashCodeOf(this.notifyOnDisconnection);
        result = result * 31 + ParcelWriter.hashCodeOf(this.notifyOnNotification);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AppleConnectionOptions(");
        sb.append("notifyOnConnection=");
        sb.append(this.notifyOnConnection);
        sb.append(", ");
        sb.append("notifyOnDisconnection=");
        sb.append(this.notifyOnDisconnection);
        sb.append(", ");
        sb.append("notifyOnNotification=");
        sb.append(this.notifyOnNotification);
        sb.append(")");
        return sb.toString();
    }
}
