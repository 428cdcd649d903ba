package bandwidth;

import java.util.ArrayList;

/**
 * The weighted sample window of a BandwidthMeter, emptied on a network type change.
 */
public final class SlidingPercentile {
    public final ArrayList samples = new ArrayList();
    public int currentSortOrder = -1;
    public int nextSampleIndex;
    public int totalWeight;
}
