package ble;

/** A descriptor write waiting for its GATT callback, and the caller it answers. */
public final class WriteDescriptorOperation {
    public final CompletionCallback callback;

    public WriteDescriptorOperation(CompletionCallback callback) {
        this.callback = callback;
    }
}
