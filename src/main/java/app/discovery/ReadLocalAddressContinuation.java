/*
 * Holds the suspended state of SecureStorageWorker.readLocalAddress as a Kotlin coroutine
 * continuation. On resume it stores the incoming result, flags the label and re-enters that method
 * with itself.
 */
package app.discovery;

import app.ble.dispatch.SecureStorageWorker;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadLocalAddressContinuation extends ContinuationImpl {
    public final SecureStorageWorker owner;
    public int label;
    public Object result;

    public ReadLocalAddressContinuation(SecureStorageWorker secureStorageWorker, ContinuationImpl completion) {
        super(completion);
        this.owner = secureStorageWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit keeps the low bits of label as they were, while marking this frame
        // as resumed.
        this.label |= Integer.MIN_VALUE;
        return this.owner.readLocalAddress(this);
    }
}
