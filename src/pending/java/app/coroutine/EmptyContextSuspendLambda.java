/*
 * A suspend-lambda continuation whose context is always the empty coroutine context; its body
 * passes the resumed value to b_2.l0 and then returns that same value.
 */
package app.coroutine;

import e5.Continuation;
import e5.CoroutineContext;
import e5.EmptyCoroutineContext;

public final class EmptyContextSuspendLambda extends g5.a_2 {
    public EmptyContextSuspendLambda(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        android.support.v4.media.session.b_2.l0(obj);
        return obj;
    }
}
