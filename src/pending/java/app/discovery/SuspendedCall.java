/*
 * Resumes the suspended getAddressBytes call of a MultiTaskWorker by storing the resumed value and
 * calling it again with this state object.
 */
package app.discovery;

import adapter.MultiTaskWorker;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuation state for the suspending {@link MultiTaskWorker#getAddressBytes} call. */
public final class SuspendedCall extends ContinuationImpl {
    public int label;
    public final MultiTaskWorker owner;
    public Object result;

    public SuspendedCall(MultiTaskWorker owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label marks the state as resumed for getAddressBytes, which then
        // reads result and the rest of label.
        this.label |= Integer.MIN_VALUE;
        return this.owner.getAddressBytes(this);
    }
}
