package app.discovery;

import java.util.List;
import java.util.Set;

/**
 * Discovery switches plus id lists turned into sets, so duplicate ids in the input lists collapse.
 */
public final class DiscoveryConfig {
    public final Set<Integer> allowedIds;
    public final Set<Integer> blockedIds;
    public final boolean enabled;
    public final Set<Integer> trustedIds;
    public final boolean verbose;

    public DiscoveryConfig(boolean enabled, boolean verbose, List<Integer> allowed, List<Integer> blocked, List<Integer> trusted) {
        this.enabled = enabled;
        this.verbose = verbose;
        this.allowedIds = kotlin.collections.CollectionsKt.toSet(allowed);
        this.blockedIds = kotlin.collections.CollectionsKt.toSet(blocked);
        this.trustedIds = kotlin.collections.CollectionsKt.toSet(trusted);
    }
}
