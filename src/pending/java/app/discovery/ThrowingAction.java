/*
 * Calls the given PackageInfoCallback with a null value and the stored error; both variants do the
 * same. For callback kinds 0 and 1, a non-null error yields the UNAVAILABLE reply and a null error
 * a success with null.
 */
package app.discovery;

import kotlin.Unit;

public final class ThrowingAction implements kotlin.jvm.functions.Function0 {
   public final int variant;
   public final PackageInfoCallback callback;
   public final Throwable error;

   public ThrowingAction(PackageInfoCallback callback, Throwable error, int variant) {
      this.variant = variant;
      this.callback = callback;
      this.error = error;
   }

   @Override
   public final Object invoke() {
      switch(this.variant) {
      case 0: {
         Throwable error = this.error;
         this.callback.invoke(null, error);
         break;
      }
      default: {
         Throwable error = this.error;
         this.callback.invoke(null, error);
         break;
      }
      }

      return Unit.INSTANCE;
   }
}
