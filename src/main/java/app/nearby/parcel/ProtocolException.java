/*
 * Checked exception carrying only a message string.
 */
package app.nearby.parcel;

public final class ProtocolException extends Exception {
    public ProtocolException(String s) {
        super(s);
    }
}
