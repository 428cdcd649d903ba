package ble;

/** A GATT operation that ended with a status other than success. */
public final class GattException extends RuntimeException {
    public final int status;

    public GattException(String message, int status) {
        super(message);
        this.status = status;
    }
}
