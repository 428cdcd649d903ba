/*
 * Wraps an Action as a Runnable so it can be posted to a Handler or an executor; running it
 * invokes the action once, whatever the variant.
 */
package app.discovery;

import kotlin.jvm.functions.Function0;

public final class DeferredTask implements Runnable {
   public final int variant;
   public final Function0 task;

   public DeferredTask(Function0 task, int variant) {
      this.variant = variant;
      this.task = task;
   }

   @Override
   public final void run() {
      switch (this.variant) {
         case 0:
            this.task.invoke();
            return;
         default:
            this.task.invoke();
            return;
      }
   }
}
