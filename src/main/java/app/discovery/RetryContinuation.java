/*
 * Holds the suspended state of SecureStorageWorker.awaitAvailability: result keeps the value it
 * resumes with and label its resume point. On resume, invokeSuspend sets label's top bit and calls
 * awaitAvailability again with this same object.
 */
package app.discovery;

import app.ble.dispatch.SecureStorageWorker;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RetryContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final SecureStorageWorker worker;

   public RetryContinuation(SecureStorageWorker worker, ContinuationImpl completion) {
      super(completion);
      this.worker = worker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.worker.awaitAvailability(this);
   }
}
