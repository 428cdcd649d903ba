/*
 * Holds the locals of a suspended DeviceState.resolveState call: three function arguments and a
 * StateSnapshot. On resume it stores the result, sets the sign bit of label and calls resolveState
 * with null arguments and itself as the continuation.
 */
package app.discovery;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ResolveContinuation extends ContinuationImpl {
   public Function0 L$0;
   public Function1 L$1;
   public Function0 L$2;
   public StateSnapshot L$3;
   public Object result;
   public int label;

   public ResolveContinuation(Continuation completion) {
      super(completion);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return DeviceState.resolveState(null, null, null, this);
   }
}
