/*
 * Holds the suspended state of SecureStorageWorker.fetchComplexChannel as a Kotlin coroutine
 * continuation. On resume it stores the incoming result, flags the label and calls that method
 * again with itself.
 */
package app.discovery;

import app.ble.dispatch.SecureStorageWorker;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FetchComplexChannelContinuation extends ContinuationImpl {
    public final SecureStorageWorker owner;
    public int label;
    public Object result;

    public FetchComplexChannelContinuation(SecureStorageWorker secureStorageWorker, ContinuationImpl completion) {
        super(completion);
        this.owner = secureStorageWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit keeps the low bits of label as they were, while marking this frame
        // as resumed.
        this.label |= Integer.MIN_VALUE;
        return this.owner.fetchComplexChannel(this);
    }
}
