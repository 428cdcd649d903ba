/*
 * Holds one location reading with optional accuracy and altitude and an elapsed time, with value
 * equality over all five fields.
 */
package app.discovery;

import kotlin.jvm.internal.Intrinsics;

public final class LocationFix {
    public final Double accuracy;
    public final Double altitude;
    public final long elapsedNanos;
    public final double latitude;
    public final double longitude;

    public LocationFix(double latitude, double longitude, Double accuracy, Double altitude, long elapsedNanos) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.altitude = altitude;
        this.elapsedNanos = elapsedNanos;
    }

    public final boolean isValid() {
        double lat = this.latitude;
        // abs <= Double.MAX_VALUE is false for NaN and both infinities, so those are rejected
        // before the range tests; e.g. latitude 91 or longitude -180.5 fails, while 90 and -180
        // pass, and a negative elapsedNanos also fails.
        if (Math.abs(lat) <= Double.MAX_VALUE) {
            double lon = this.longitude;
            if (Math.abs(lon) <= Double.MAX_VALUE && -90.0d <= lat && lat <= 90.0d && -180.0d <= lon && lon <= 180.0d && this.elapsedNanos >= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocationFix)) {
            return false;
        }
        LocationFix locationFix = (LocationFix) obj;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode used in hashCode.
        if (Double.compare(this.latitude, locationFix.latitude) != 0 || Double.compare(this.longitude, locationFix.longitude) != 0 || !Intrinsics.areEqual(this.accuracy, locationFix.accuracy) || !Intrinsics.areEqual(this.altitude, locationFix.altitude) || this.elapsedNanos != locationFix.elapsedNanos) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in order with the usual multiplier of 31, a null accuracy or
        // altitude contributing 0, so equal fixes always hash equally.
        int hashCode = Double.hashCode(this.latitude) * 31;
        int withLongitude = (Double.hashCode(this.longitude) + hashCode) * 31;
        Double accuracyValue = this.accuracy;
        int altitudeHash = 0;
        if (accuracyValue == null) {
            hashCode = 0;
        } else {
            hashCode = accuracyValue.hashCode();
        }
        int withAccuracy = (withLongitude + hashCode) * 31;
        Double altitudeValue = this.altitude;
        if (altitudeValue != null) {
            altitudeHash = altitudeValue.hashCode();
        }
        return Long.hashCode(this.elapsedNanos) + ((withAccuracy + altitudeHash) * 31);
    }

    @Override
    public final String toString() {
        return "FindingSeekerFix(latitude=" + this.latitude + ", longitude=" + this.longitude + ", accuracy=" + this.accuracy + ", altitude=" + this.altitude + ", elapsedNanos=" + this.elapsedNanos + ")";
    }
}
