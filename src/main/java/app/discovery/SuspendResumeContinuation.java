/*
 * Carries the suspended state of SecureStorageWorker.stopRangingSession: label holds the resume
 * point, context a saved ControllerState and result the value delivered on resumption.
 */
package app.discovery;

import app.ble.dispatch.SecureStorageWorker;
import player.ControllerState;

public final class SuspendResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public int label;
    public ControllerState context;
    public final SecureStorageWorker owner;
    public Object result;

    public SuspendResumeContinuation(SecureStorageWorker secureStorageWorker, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.owner = secureStorageWorker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit flags a resumption while leaving the state number in the lower bits
        // intact.
        this.label |= Integer.MIN_VALUE;
        return this.owner.stopRangingSession(null, this);
    }
}
