/*
 * A continuation that takes its coroutine context from the caller; its body passes the resumed
 * value to ResultKt.throwOnFailure and returns it unchanged.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContextSuspendLambda extends ContinuationImpl {
    public ContextSuspendLambda(Continuation continuation, CoroutineContext context) {
        super(continuation, context);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.ResultKt.throwOnFailure(obj);
        return obj;
    }
}
