/*
 * Resumption object for MultiTaskWorker.retryMigration. When invokeSuspend is called, it saves the
 * result, sets the sign bit of suspendState and calls retryMigration again, passing null and this
 * object.
 */
package app.discovery;

import adapter.MultiTaskWorker;
import adapter.TaskSlot;

public final class RepositoryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public TaskSlot state;

    public Object result;
    public int suspendState;

    public final MultiTaskWorker repository;
    public RepositoryContinuation(MultiTaskWorker repository, kotlin.coroutines.jvm.internal.ContinuationImpl continuationBase) {
        super(continuationBase);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing with Integer.MIN_VALUE sets only the top bit and leaves the lower bits of
        // suspendState as they were.
        this.suspendState |= Integer.MIN_VALUE;
        return this.repository.retryMigration(null, this);
    }
}
