/*
 * Records a single owner object. tryAcquire succeeds when no owner is set or when the same owner
 * asks again, and fails for any other caller without changing state. isActive tells whether the
 * given object is that owner. EngineManager keeps one as its engine state.
 */
package app.discovery;

public final class OwnerLock {
   public Object owner;
   public int count;
   public MediaOwner waiters;
   public boolean acquired;
   public boolean released;
   public boolean hostAttached;
   public boolean retained;

   public final boolean tryAcquire(Object owner) {
      if (this.owner != null && this.owner != owner) {
         return false;
      } else {
         this.owner = owner;
         return true;
      }
   }

   /**
    * DiscoveryForegroundManager.attachForeground's check: the service may take the foreground again
    * (startForeground) only while the app is in the foreground, that is while the activity is
    * attached to the engine (acquired).
    */
   public final boolean getForegroundAllowed() {
      return this.acquired;
   }

   public final boolean isActive(Object owner) {
      return this.owner == owner;
   }
}
