// Stands in for play-services-nearby (not served): what a device's UWB radio supports.
package com.google.android.gms.nearby.uwb;

import java.util.ArrayList;
import java.util.List;

public final class RangingCapabilities {
    private final boolean supportsDistance;
    private final boolean backgroundRanging;
    private final List<Integer> configIds;
    private final List<Integer> channels;
    private final List<Integer> rangingUpdateRates;

    public RangingCapabilities(boolean supportsDistance, boolean backgroundRanging, List<Integer> configIds,
            List<Integer> channels, List<Integer> rangingUpdateRates) {
        this.supportsDistance = supportsDistance;
        this.backgroundRanging = backgroundRanging;
        this.configIds = new ArrayList<>(configIds);
        this.channels = new ArrayList<>(channels);
        this.rangingUpdateRates = new ArrayList<>(rangingUpdateRates);
    }

    public boolean supportsDistance() {
        return supportsDistance;
    }

    public boolean hasBackgroundRangingSupport() {
        return backgroundRanging;
    }

    public List<Integer> getSupportedConfigIds() {
        return configIds;
    }

    public List<Integer> getSupportedChannels() {
        return channels;
    }

    public List<Integer> getSupportedRangingUpdateRates() {
        return rangingUpdateRates;
    }
}
