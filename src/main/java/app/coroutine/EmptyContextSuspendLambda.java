/*
 * A suspend-lambda continuation whose context is always the empty coroutine context; its body
 * passes the resumed value to ResultKt.throwOnFailure and then returns that same value.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContextSuspendLambda extends kotlin.coroutines.jvm.internal.RestrictedContinuationImpl {
    public EmptyContextSuspendLambda(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        return obj;
    }
}
