// Stands in for play-services-nearby (not served): a ranging result (distance and angles).
package com.google.android.gms.nearby.uwb;

public final class RangingPosition {
    private final RangingMeasurement distance;
    private final RangingMeasurement azimuth;
    private final RangingMeasurement elevation;
    private final long elapsedRealtimeNanos;

    public RangingPosition(RangingMeasurement distance, RangingMeasurement azimuth, RangingMeasurement elevation,
            long elapsedRealtimeNanos) {
        this.distance = distance;
        this.azimuth = azimuth;
        this.elevation = elevation;
        this.elapsedRealtimeNanos = elapsedRealtimeNanos;
    }

    public RangingMeasurement getDistance() {
        return distance;
    }

    /** Null when the device measured no azimuth. */
    public RangingMeasurement getAzimuth() {
        return azimuth;
    }

    /** Null when the device measured no elevation. */
    public RangingMeasurement getElevation() {
        return elevation;
    }

    public long getElapsedRealtimeNanos() {
        return elapsedRealtimeNanos;
    }
}
