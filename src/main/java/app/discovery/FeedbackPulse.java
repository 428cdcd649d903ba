/*
 * Immutable value naming a feedback pulse by sequence, band and end time, with equality and
 * hashing over all three fields. PlaybackClock keeps one as its pending pulse and drops it once
 * its time source reaches until.
 */
package app.discovery;

public final class FeedbackPulse {
   public final long sequence;
   public final int band;
   public final long until;

   public FeedbackPulse(int band, long sequence, long until) {
      this.sequence = sequence;
      this.band = band;
      this.until = until;
   }

   /** The feedback loop's names: the pulse's band and the time it ends. */
   public int getPlatformId() {
      return this.band;
   }

   public long getEndTimeMs() {
      return this.until;
   }

   @Override
   public String toString() {
      return "FindingFeedbackPulse(sequence=" + this.sequence + ", band=" + this.band + ", until=" + this.until + ")";
   }

   @Override
   public int hashCode() {
      int result = Long.hashCode(this.sequence);
      result = result * 31 + Integer.hashCode(this.band);
      return result * 31 + Long.hashCode(this.until);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof FeedbackPulse)) {
         return false;
      } else {
         FeedbackPulse pulse = (FeedbackPulse)other;
         if (this.sequence != pulse.sequence) {
            return false;
         } else if (this.band != pulse.band) {
            return false;
         } else {
            return this.until == pulse.until;
         }
      }
   }
}
