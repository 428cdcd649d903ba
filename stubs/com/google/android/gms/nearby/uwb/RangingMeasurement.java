// Stands in for play-services-nearby (not served): one measured value of a ranging result.
package com.google.android.gms.nearby.uwb;

public final class RangingMeasurement {
    private final double value;

    public RangingMeasurement(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
