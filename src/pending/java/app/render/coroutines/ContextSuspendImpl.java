/*
 * A suspend frame bound to a given execution context. invokeSuspend passes the incoming result to
 * ParcelWriter.throwOnFailure and then returns it unchanged.
 */
package app.render.coroutines;

import app.work.ParcelWriter;

import suspension.ExecutionContext;
import suspension.Resumable;

public final class ContextSuspendImpl extends continuations.ContextSuspendFrame {


    public ContextSuspendImpl(Resumable continuation, ExecutionContext context) {
        super(continuation, context);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ParcelWriter.throwOnFailure(obj);
        return obj;
    }

}
