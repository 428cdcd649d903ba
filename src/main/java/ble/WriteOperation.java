package ble;

/** A characteristic write waiting for its GATT callback, and the caller it answers. */
public final class WriteOperation {
    public final CompletionCallback callback;

    public WriteOperation(CompletionCallback callback) {
        this.callback = callback;
    }
}
