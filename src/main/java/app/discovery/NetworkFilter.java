/*
 * Immutable settings that decide which Wi-Fi networks are acceptable. They cover an allow-all
 * switch, whether metered networks are allowed, and allowed, blocked and preferred SSIDs.
 */
package app.discovery;

import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;

public final class NetworkFilter {
    public final boolean allowAll;
    public final boolean allowMetered;
    public final Set<String> allowedSsids;
    public final Set<String> blockedSsids;
    public final Set<String> preferredSsids;
    public NetworkFilter(
            boolean allowAll,
            boolean allowMetered,
            List<String> allowedSsids,
            List<String> blockedSsids,
            List<String> preferredSsids
    ) {
        this.allowAll = allowAll;
        this.allowMetered = allowMetered;
        // Each list is stored as the Set that CollectionsKt.toSet returns, so the fields have set
        // type rather than the list passed in.
        this.allowedSsids = CollectionsKt.toSet(allowedSsids);
        this.blockedSsids = CollectionsKt.toSet(blockedSsids);
        this.preferredSsids = CollectionsKt.toSet(preferredSsids);
    }
}
