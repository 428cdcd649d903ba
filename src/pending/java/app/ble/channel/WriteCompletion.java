package app.ble.channel;

import app.work.ParcelWriter;

/**
 * Delivers the status of a write to the pending callback.
 * Mode 0 completes a descriptor write; any other mode completes a write and logs a failure
 * to deliver the result.
 */
public final class WriteCompletion implements functions.Action {
    /**
     * Selects which cast applies to owner.target below: mode 0 expects a DescriptorWriteHost, any
     * other mode a DeviceRecord.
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
                // Status 0 completes with Unit. Any other status becomes a failure whose details
                // are the status as text.
                if (status == 0) {
                    ((DescriptorWriteHost) owner.target).descriptorWriteCallback.complete(new runtime.CallbackResult(unit));
                } else {
                    ResultCallback callback = ((DescriptorWriteHost) owner.target).descriptorWriteCallback;
                    runtime.Failure failure = ParcelWriter.toFailure(ErrorMapper.create(ErrorMapper.code(status), "Failed to write descriptor", String.valueOf(status)));
                    callback.complete(new runtime.CallbackResult(failure));
                }
                return unit;

            default:
                int writeTag = ConnectionJob.logTag;
                // Only this branch guards delivery. An exception here, including a failed cast, is
                // logged and Unit is still returned.
                try {
                    if (status == 0) {
                        ((DeviceRecord) owner.target).writeCallback.complete(new runtime.CallbackResult(unit));
                    } else {
                        ResultCallback callback = ((DeviceRecord) owner.target).writeCallback;
                        runtime.Failure failure = ParcelWriter.toFailure(ErrorMapper.create(ErrorMapper.code(status), "Failed to write", String.valueOf(status)));
                        callback.complete(new runtime.CallbackResult(failure));
                    }
                } catch (Exception e) {
                    LogSink.error("Write completion delivery failed: " + e);
                }
                return unit;
        }
    }
}
