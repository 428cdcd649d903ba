/*
 * A suspend frame whose context is always EmptyExecutionContext.INSTANCE. invokeSuspend passes the
 * incoming result to ParcelWriter.throwOnFailure and then returns it unchanged.
 */
package app.render.coroutines;

import app.work.ParcelWriter;

import suspension.EmptyExecutionContext;
import suspension.ExecutionContext;
import suspension.Resumable;

public final class SuspendLambdaImpl extends continuations.BaseSuspendFrame {


    public SuspendLambdaImpl(Resumable continuation) {
        super(continuation);
    }

    @Override
    public final ExecutionContext getContext() {
        return EmptyExecutionContext.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ParcelWriter.throwOnFailure(obj);
        return obj;
    }

}
