/*
 * Immutable location fix with value equality: latitude and longitude, optional accuracy and
 * altitude, and an elapsed-time stamp in nanoseconds.
 */
package app.discovery;

public final class SeekerFix {
    public final Double accuracy;
    public final Double altitude;
    public final double latitude;
    public final double longitude;

    public final long elapsedNanos;

    public SeekerFix(double latitude, double longitude, Double accuracy, Double altitude, long elapsedNanos) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.elapsedNanos = elapsedNanos;
    }

    public final boolean isValid() {
        // Checking Math.abs against MAX_VALUE rejects NaN and both infinities, because any
        // comparison with NaN is false and abs(infinity) exceeds MAX_VALUE. For example, latitude
        // 91.0 fails, and so does elapsedNanos -1.
        return Math.abs(this.latitude) <= Double.MAX_VALUE && Math.abs(this.longitude) <= Double.MAX_VALUE && -90.0 <= this.latitude && this.latitude <= 90.0 && -180.0 <= this.longitude && this.longitude <= 180.0 && this.elapsedNanos >= 0;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeekerFix)) {
            return false;
        }
        SeekerFix seekerFix = (SeekerFix) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. areEqual
        // compares the nullable boxed values, so two null accuracies count as equal.
        return Double.compare(this.latitude, seekerFix.latitude) == 0 && Double.compare(this.longitude, seekerFix.longitude) == 0 && kotlin.jvm.internal.Intrinsics.areEqual(this.accuracy, seekerFix.accuracy) && kotlin.jvm.internal.Intrinsics.areEqual(this.altitude, seekerFix.altitude) && this.elapsedNanos == seekerFix.elapsedNanos;
    }

    @Override
    public final int hashCode() {
        // This is a 31-multiplier hash over the same fields and in the same order that equals
        // uses. A null accuracy or altitude adds 0.
        int positionHash = (Double.hashCode(this.longitude) + (Double.hashCode(this.latitude) * 31)) * 31;
        Double accuracy = this.accuracy;
        int accuracyHash = (positionHash + (accuracy == null ? 0 : accuracy.hashCode())) * 31;
        Double altitude = this.altitude;
        return Long.hashCode(this.elapsedNanos) + ((accuracyHash + (altitude != null ? altitude.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "FindingSeekerFix(latitude=" + this.latitude + ", longitude=" + this.longitude + ", accuracy=" + this.accuracy + ", altitude=" + this.altitude + ", elapsedNanos=" + this.elapsedNanos + ")";
    }
}
