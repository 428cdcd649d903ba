/*
 * Immutable deadline tied to a boot value. If the caller's boot matches a non-negative stored
 * boot, the remaining time comes from the deadlineElapsed timestamp; otherwise it comes from
 * savedRemaining. rearmAt turns either form into a fresh deadline for the given boot and time. The
 * constructor checks every field's range, so copies are validated as well.
 */
package app.discovery;

public final class ArrivalDeadline {
   public final int revision;
   public final int boot;
   public final long deadlineElapsed;
   public final long savedRemaining;
   public final boolean emitted;

   public ArrivalDeadline(int revision, int boot, long deadlineElapsed, long savedRemaining, boolean emitted) {
      this.revision = revision;
      this.boot = boot;
      this.deadlineElapsed = deadlineElapsed;
      this.savedRemaining = savedRemaining;
      this.emitted = emitted;
      boolean valid = false;
      // Ranges: revision >= 0, boot >= -1, deadlineElapsed >= 0, and savedRemaining from 0 through
      // 87300000. Any other value throws.
      if (this.revision >= 0 && this.boot >= -1 && this.deadlineElapsed >= 0L && 0L <= this.savedRemaining && this.savedRemaining < 87300001L) {
         valid = true;
      }

      if (!valid) {
         throw new IllegalArgumentException("Failed requirement.");
      }
   }

   /**
    * Mask 17 sets bits 1 and 16, so boot, deadline and remaining take the new values and emitted
    * is kept. Example: stored boot 3 and deadline 10000 with rearmAt(3, 4000) give remaining 6000
    * and a deadline of 10000. With a different boot and saved 6000 at now 500, the new deadline is
    * 6500.
    */
   public final ArrivalDeadline rearmAt(int boot, long now) {
      long remaining = this.remainingMillis(boot, now);
      return copy$default(this, boot, now + remaining, remaining, 17);
   }

   /**
    * A stored boot of -1 never matches, so savedRemaining is used. A deadline already passed
    * yields 0, never a negative value.
    */
   public final long remainingMillis(int boot, long now) {
      if (boot == this.boot && this.boot >= 0) {
         long value = this.deadlineElapsed - now;
         if (value < 0L) {
            value = 0L;
         }

         return value;
      } else {
         return this.savedRemaining;
      }
   }

   // The revision is always taken from the source; a set mask bit keeps the source's value.
   public static ArrivalDeadline copy$default(ArrivalDeadline source, int boot, long deadlineElapsed, long savedRemaining, int mask) {
      int revision = source.revision;

      if ((mask & 2) != 0) {
         boot = source.boot;
      }

      if ((mask & 4) != 0) {
         deadlineElapsed = source.deadlineElapsed;
      }

      if ((mask & 8) != 0) {
         savedRemaining = source.savedRemaining;
      }

      // Without bit 16, emitted becomes true regardless of the source, since the method takes no
      // emitted argument.
      boolean emitted = true;
      if ((mask & 16) != 0) {
         emitted = source.emitted;
      }

      return new ArrivalDeadline(revision, boot, deadlineElapsed, savedRemaining, emitted);
   }

   @Override
   public String toString() {
      return "ArrivalDeadline(revision=" + this.revision + ", boot=" + this.boot + ", deadlineElapsed=" + this.deadlineElapsed + ", savedRemaining=" + this.savedRemaining + ", emitted=" + this.emitted + ")";
   }

   @Override
   public int hashCode() {
      int result = Integer.hashCode(this.revision);
      result = result * 31 + Integer.hashCode(this.boot);
      result = result * 31 + Long.hashCode(this.deadlineElapsed);
      result = result * 31 + Long.hashCode(this.savedRemaining);
      return result * 31 + Boolean.hashCode(this.emitted);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ArrivalDeadline)) {
         return false;
      } else {
         ArrivalDeadline deadline = (ArrivalDeadline)other;
         if (this.revision != deadline.revision) {
            return false;
         } else if (this.boot != deadline.boot) {
            return false;
         } else if (this.deadlineElapsed != deadline.deadlineElapsed) {
            return false;
         } else if (this.savedRemaining != deadline.savedRemaining) {
            return false;
         } else {
            return this.emitted == deadline.emitted;
         }
      }
   }
}
