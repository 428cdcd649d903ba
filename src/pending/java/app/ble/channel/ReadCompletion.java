/*
 * Action object that resolves a ReadHost's read callback from a captured status and byte array;
 * the host is read from the shared reference only when run executes.
 */
package app.ble.channel;

import kotlin.ResultKt;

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
        // A nonzero status becomes a failure whose code comes from ErrorMapper.code and whose
        // details are the status as text, e.g. 5 gives details "5"; the bytes are ignored in that
        // case.
        if (status == 0) {
            ((ReadHost) owner.target).readCallback.complete(data);
        } else {
            ResultCallback callback = ((ReadHost) owner.target).readCallback;
            Object failure = ResultKt.createFailure(ErrorMapper.create(ErrorMapper.code(status), "Failed to read descriptor", String.valueOf(status)));
            callback.complete(failure);
        }
        return kotlin.Unit.INSTANCE;
    }
}
