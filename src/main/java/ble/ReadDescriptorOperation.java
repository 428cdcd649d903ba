package ble;

/** A descriptor read waiting for its GATT callback, and the caller it answers. */
public final class ReadDescriptorOperation {
    public final CompletionCallback callback;

    public ReadDescriptorOperation(CompletionCallback callback) {
        this.callback = callback;
    }
}
