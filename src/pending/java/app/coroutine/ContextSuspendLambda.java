/*
 * A continuation that takes its coroutine context from the caller; its body passes the resumed
 * value to b_2.l0 and returns it unchanged.
 */
package app.coroutine;

import e5.Continuation;
import e5.CoroutineContext;

import g5.ContinuationImpl;

public final class ContextSuspendLambda extends ContinuationImpl {
    public ContextSuspendLambda(Continuation continuation, CoroutineContext context) {
        super(continuation, context);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        android.support.v4.media.session.b_2.l0(obj);
        return obj;
    }
}
