package app.discovery;

import app.ble.dispatch.SecureStorageWorker;
import player.ControllerState;

/**
 * Holds the resume state for one stopRangingSession call.
 */
public final class SuspendResumeContinuation extends d5.c_2 {
    public int label;
    public ControllerState context;
    public final SecureStorageWorker owner;
    public Object result;

    public SuspendResumeContinuation(SecureStorageWorker secureStorageWorker, d5.c_2 completion) {
        super(completion);
        this.owner = secureStorageWorker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks a resumption before stopRangingSession is re-entered with this
        // continuation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.stopRangingSession(null, this);
    }
}
