package app.ble.channel;

import app.work.ParcelWriter;

/**
 * Delivers the status and bytes of a descriptor read to the pending read callback.
 */
public final class ReadCompletion implements functions.Action {
    public final byte[] data;
    public final int status;
    public final internal.ObjectRef owner;

    public ReadCompletion(int status, internal.ObjectRef owner, byte[] data) {
        this.status = status;
        this.owner = owner;
        this.data = data;
    }

    @Override
    public final Object run() {
        int tag = ConnectionJob.logTag;
        int status = this.status;
        internal.ObjectRef owner = this.owner;
        // Status 0 passes the bytes on without checks. Any other status sends a failure and the
        // bytes are ignored.
        if (status == 0) {
            ((ReadHost) owner.target).readCallback.complete(new runtime.CallbackResult(data));
        } else {
            ResultCallback callback = ((ReadHost) owner.target).readCallback;
            runtime.Failure failure = ParcelWriter.toFailure(ErrorMapper.create(ErrorMapper.code(status), "Failed to read descriptor", String.valueOf(status)));
            callback.complete(new runtime.CallbackResult(failure));
        }
        return kotlin.Unit.INSTANCE;
    }
}
