package app.discovery;

import java.util.List;
import java.util.Set;

/**
 * A UWB radio's ranging capabilities: distance and background ranging, plus the supported config
 * ids, channels and ranging update rates turned into sets, so duplicate ids in the input lists
 * collapse.
 */
public final class DiscoveryConfig {
    public final Set<Integer> supportedConfigIds;
    public final Set<Integer> supportedChannels;
    public final boolean supportsDistance;
    public final Set<Integer> supportedUpdateRates;
    public final boolean supportsBackgroundRanging;

    public DiscoveryConfig(boolean supportsDistance, boolean supportsBackgroundRanging, List<Integer> configIds, List<Integer> channels, List<Integer> updateRates) {
        this.supportsDistance = supportsDistance;
        this.supportsBackgroundRanging = supportsBackgroundRanging;
        this.supportedConfigIds = kotlin.collections.CollectionsKt.toSet(configIds);
        this.supportedChannels = kotlin.collections.CollectionsKt.toSet(channels);
        this.supportedUpdateRates = kotlin.collections.CollectionsKt.toSet(updateRates);
    }
}
