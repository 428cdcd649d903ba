// Stands in for play-services-nearby (not served): when a UWB session reports range data.
package com.google.android.gms.nearby.uwb;

public final class UwbRangeDataNtfConfig {
    private final int rangeDataNtfConfigType;
    private final int ntfProximityNear;
    private final int ntfProximityFar;

    private UwbRangeDataNtfConfig(int rangeDataNtfConfigType, int ntfProximityNear, int ntfProximityFar) {
        this.rangeDataNtfConfigType = rangeDataNtfConfigType;
        this.ntfProximityNear = ntfProximityNear;
        this.ntfProximityFar = ntfProximityFar;
    }

    public int getRangeDataNtfConfigType() {
        return rangeDataNtfConfigType;
    }

    public int getNtfProximityNear() {
        return ntfProximityNear;
    }

    public int getNtfProximityFar() {
        return ntfProximityFar;
    }

    /** The callers set nothing: a built config holds the unset values. */
    public static final class Builder {
        public UwbRangeDataNtfConfig build() {
            return new UwbRangeDataNtfConfig(0, 0, 0);
        }
    }
}
