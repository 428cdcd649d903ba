/*
 * Immutable value holding a band, a sequence number and an until time, whose equality, hash and
 * text form each use all three fields.
 */
package app.discovery;

public final class FindingFeedbackPulse {
   public final long sequence;
   public final int band;
   public final long until;

   public FindingFeedbackPulse(int band, long sequence, long until) {
      this.sequence = sequence;
      this.band = band;
      this.until = until;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof FindingFeedbackPulse)) {
         return false;
      }
      FindingFeedbackPulse pulse = (FindingFeedbackPulse) other;
      if (sequence != pulse.sequence) {
         return false;
      }
      if (band != pulse.band) {
         return false;
      }
      return until == pulse.until;
   }

   @Override
   public final int hashCode() {
      // Folds the fields in the order sequence, band, until with multiplier 31, so equal pulses
      // hash alike; e.g. sequence 0, band 1, until 0 gives (1 + 0) * 31 + 0 = 31.
      int result = Long.hashCode(sequence) * 31;
      int withBand = (Integer.hashCode(band) + result) * 31;
      return Long.hashCode(until) + withBand;
   }

   @Override
   public final String toString() {
      return "FindingFeedbackPulse(sequence=" + sequence + ", band=" + band + ", until=" + until + ")";
   }
}
