/*
 * Holds the suspended state of JournalWriter.awaitCommit: result keeps the resume value and label
 * the resume point. invokeSuspend sets label's top bit and re-enters awaitCommit with this object.
 */
package app.discovery;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final JournalWriter writer;

   public ResumeContinuation(JournalWriter writer, ContinuationImpl completion) {
      super(completion);
      this.writer = writer;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.writer.awaitCommit(this);
   }
}
