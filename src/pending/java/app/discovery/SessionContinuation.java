/*
 * Resumption object for MultiTaskWorker.storeValue. invokeSuspend saves the result, sets the sign
 * bit of suspendState and calls storeValue again with three null arguments and this object.
 */
package app.discovery;

import adapter.MultiTaskWorker;
import adapter.TaskSlot;

public final class SessionContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    /**
     * provider, session and slot are public and mutable, and the constructor never sets them.
     */
    public DispatchTask3 provider;

    public PeerRecord session;

    public TaskSlot slot;

    public Object result;
    public int suspendState;

    public final MultiTaskWorker repository;
    public SessionContinuation(MultiTaskWorker repository, kotlin.coroutines.jvm.internal.ContinuationImpl continuationBase) {
        super(continuationBase);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.suspendState |= Integer.MIN_VALUE;
        return this.repository.storeValue(null, null, null, this);
    }
}
