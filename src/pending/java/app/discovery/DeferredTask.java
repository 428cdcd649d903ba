/*
 * Wraps an Action as a Runnable so it can be posted to a Handler or an executor; running it
 * invokes the action once, whatever the variant.
 */
package app.discovery;

import callback.Action;

public final class DeferredTask implements Runnable {
   public final int variant;
   public final Action task;

   public DeferredTask(Action task, int variant) {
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
