/*
 * Keeps the resume state for MultiTaskWorker.doWork. On resume it saves the result, sets the sign
 * bit of label and calls doWork again with itself as the continuation.
 */
package app.discovery;

import adapter.MultiTaskWorker;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final MultiTaskWorker this$0;

   public SuspendContinuation(MultiTaskWorker worker, ContinuationImpl completion) {
      super(completion);
      this.this$0 = worker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.this$0.doWork(this);
   }
}
