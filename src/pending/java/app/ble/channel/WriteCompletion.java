/*
 * Action object that resolves a pending write callback from a captured GATT status, reading the
 * target host from the shared reference only when run executes. Status 0 completes with Unit; any
 * other status completes with a failure built by ErrorMapper.
 */
package app.ble.channel;

import kotlin.ResultKt;

/**
 * Delivers the status of a write to the pending callback.
 * Mode 0 completes a descriptor write; any other mode completes a write and logs a failure
 * to deliver the result.
 */
public final class WriteCompletion implements functions.Action {
    /**
     * 0 treats owner.target as a DescriptorWriteHost; any other value treats it as a DeviceRecord.
     */
    public final int mode;
    public final int status;
    public final internal.ObjectRef owner;

    public WriteCompletion(int status, internal.ObjectRef owner, int mode) {
        this.mode = mode;
        this.status = status;
        this.owner = owner;
    }

    @Override
    public final Object run() {
        int mode = this.mode;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        internal.ObjectRef owner = this.owner;
        int status = this.status;
        switch (mode) {
            case 0:
                int tag = ConnectionJob.logTag;
                if (status == 0) {
                    ((DescriptorWriteHost) owner.target).descriptorWriteCallback.complete(unit);
                } else {
                    ResultCallback callback = ((DescriptorWriteHost) owner.target).descriptorWriteCallback;
                    // Details carry the raw status as text, e.g. status 8 gives "8", while the
                    // code is mapped by ErrorMapper.
                    Object failure = ResultKt.createFailure(ErrorMapper.create(ErrorMapper.code(status), "Failed to write descriptor", String.valueOf(status)));
                    callback.complete(failure);
                }
                return unit;

            default:
                int writeTag = ConnectionJob.logTag;
                // Only this branch guards delivery: an Exception from the cast or the callback is
                // logged and Unit is still returned, whereas in the descriptor branch it
                // propagates to the caller of run.
                try {
                    if (status == 0) {
                        ((DeviceRecord) owner.target).writeCallback.complete(unit);
                    } else {
                        ResultCallback callback = ((DeviceRecord) owner.target).writeCallback;
                        Object failure = ResultKt.createFailure(ErrorMapper.create(ErrorMapper.code(status), "Failed to write", String.valueOf(status)));
                        callback.complete(failure);
                    }
                } catch (Exception e) {
                    LogSink.error("Write completion delivery failed: " + e);
                }
                return unit;
        }
    }
}
