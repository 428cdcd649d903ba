/*
 * Serves several callbacks for a FindingPlugin, chosen by mode. Modes 0 and 3 answer whether the
 * plugin is the active instance and its claimedArgs carry the same host and account as the given
 * values; mode 0 takes them from a PeerRecord, mode 3 from a Map. Modes 1, 2, 4 and every other
 * mode remove the given Runnable from the plugin's handler and return Unit. validate and a both go
 * through invoke.
 */
package app.discovery;

import java.util.Map;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class HostCallbackAdapter implements Function1 {
    public final int mode;
    public final FindingPlugin plugin;

    public HostCallbackAdapter(FindingPlugin findingPlugin, int i) {
        this.mode = i;
        this.plugin = findingPlugin;
    }

    public final Object invoke(Object obj) {
        boolean z;
        switch (this.mode) {
            case 0:
                PeerRecord uwbCapability = (PeerRecord) obj;
                FindingPlugin findingPlugin = FindingPlugin.activeInstance;
                Intrinsics.checkNotNullParameter(uwbCapability, "binding");
                // The binding's values are copied into a Map, so the host and account lookups read
                // one snapshot.
                Map s0 = MapsKt.toMap(uwbCapability.values);
                // Identity comparison: when another plugin, or none, is active, the answer is
                // false whatever the fields hold.
                if (FindingPlugin.activeInstance == this.plugin) {
                    Object map = this.plugin.claimedArgs;
                    // areEqual is null-safe, so a null claimedArgs matches only a binding without
                    // a host; for example claimedArgs host "h", account "a" against values host
                    // "h", account "b" passes here and fails at the account check.
                    if (Intrinsics.areEqual(map != null ? ((Map) map).get("host") : null, s0.get("host"))) {
                        Object map2 = this.plugin.claimedArgs;
                        if (Intrinsics.areEqual(map2 != null ? ((Map) map2).get("account") : null, s0.get("account"))) {
                            z = true;
                            return Boolean.valueOf(z);
                        }
                    }
                    z = false;
                    return Boolean.valueOf(z);
                }
                z = false;
                return Boolean.valueOf(z);
            case 1:
                Runnable runnable = (Runnable) obj;
                FindingPlugin findingPlugin2 = FindingPlugin.activeInstance;
                // In modes 1 and 2 a null task throws here before any removal.
                Intrinsics.checkNotNullParameter(runnable, "task");
                this.plugin.handler.removeCallbacks(runnable);
                return Unit.INSTANCE;
            case 2:
                Runnable runnable2 = (Runnable) obj;
                FindingPlugin findingPlugin3 = FindingPlugin.activeInstance;
                Intrinsics.checkNotNullParameter(runnable2, "task");
                this.plugin.handler.removeCallbacks(runnable2);
                return Unit.INSTANCE;
            case 3:
                Map map3 = (Map) obj;
                FindingPlugin findingPlugin4 = FindingPlugin.activeInstance;
                Intrinsics.checkNotNullParameter(map3, "fields");
                if (FindingPlugin.activeInstance == this.plugin) {
                    Object map4 = this.plugin.claimedArgs;
                    if (Intrinsics.areEqual(map4 != null ? ((Map) map4).get("host") : null, map3.get("host"))) {
                        Object map5 = this.plugin.claimedArgs;
                        if (Intrinsics.areEqual(map5 != null ? ((Map) map5).get("account") : null, map3.get("account"))) {
                            z = true;
                            return Boolean.valueOf(z);
                        }
                    }
                    z = false;
                    return Boolean.valueOf(z);
                }
                z = false;
                return Boolean.valueOf(z);
            case 4:
                // Unlike modes 1 and 2, no null check precedes the removal.
                this.plugin.handler.removeCallbacks((Runnable) obj);
                return Unit.INSTANCE;
            default:
                this.plugin.handler.removeCallbacks((Runnable) obj);
                return Unit.INSTANCE;
        }
    }

    /** Mode 3 as the UWB permission handler asks it: is this binding the claimed host and account? */
    public final boolean validate(Map fields) {
        // The cast succeeds only when invoke returns a Boolean, as mode 3 does with a Map; the
        // removal modes return Unit instead.
        return ((Boolean) invoke(fields)).booleanValue();
    }

    /** The minified name of invoke. */
    public final Object a(Object obj) {
        return invoke(obj);
    }
}
