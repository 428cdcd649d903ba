/*
 * Holds the suspended state of SecureStorageWorker.startRangingSession: resume label, result and
 * the locals kept across suspension points. invokeSuspend records the result and re-enters
 * startRangingSession with this continuation so it can resume where it stopped.
 */
package app.discovery;

import app.ble.dispatch.SecureStorageWorker;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import player.ControllerState;

public final class FlowCollectingContinuation extends ContinuationImpl {
    public PeerRecord binding;
    public RequestTask channel;
    public final SecureStorageWorker flow;
    public int label;
    public Object result;
    public ControllerState source;

    public FlowCollectingContinuation(SecureStorageWorker secureStorageWorker, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.flow = secureStorageWorker;
    }

    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit follows the Kotlin coroutine convention that tells the callee it is
        // resuming this continuation, not being called fresh.
        this.label |= Integer.MIN_VALUE;
        return this.flow.startRangingSession(null, null, null, this);
    }
}
