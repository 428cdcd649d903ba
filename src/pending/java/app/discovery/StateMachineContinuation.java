/*
 * Keeps the suspended state of SerialDispatcher.runLoop between resumptions. On resume it stores
 * the result, sets the sign bit of label and re-enters runLoop, passing itself as the
 * continuation.
 */
package app.discovery;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import recording.RecordingFileHandle;

public final class StateMachineContinuation extends ContinuationImpl {
   public RecordingFileHandle L$0;
   public Object result;
   public int label;
   public final SerialDispatcher this$0;

   public StateMachineContinuation(SerialDispatcher dispatcher, ContinuationImpl completion) {
      super(completion);
      this.this$0 = dispatcher;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return SerialDispatcher.runLoop(this.this$0, this);
   }
}
