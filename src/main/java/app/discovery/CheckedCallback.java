/*
 * Single-argument callback whose kind selects one action for a FindingPlugin. Kinds 0 and 3 test
 * whether an incoming record still belongs to the plugin's active account. Kind 4 forwards a
 * finished beacon's fields to Dart, and the rest cancel a runnable queued on the plugin's main
 * handler. Predicates return a Boolean; the other kinds return the shared Unit.INSTANCE value.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public final class CheckedCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final FindingPlugin owner;

    public CheckedCallback(FindingPlugin findingPlugin, int i) {
        this.kind = i;
        this.owner = findingPlugin;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        Object obj2 = obj;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        FindingPlugin findingPlugin = this.owner;
        switch (this.kind) {
            case 0:
                PeerRecord peerRecord = (PeerRecord) obj2;
                FindingPlugin findingPlugin2 = FindingPlugin.activeInstance;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(peerRecord, "binding");
                Map map = kotlin.collections.MapsKt.toMap(peerRecord.fields);
                Map map2 = (Map) findingPlugin.claimedArgs;
                // This is false whenever another plugin has become activeInstance, whatever the
                // fields hold. Otherwise both host and account must pass the check against the
                // active account, and a null claim supplies null on that side.
                return Boolean.valueOf(FindingPlugin.activeInstance == findingPlugin && kotlin.jvm.internal.Intrinsics.areEqual(map2 != null ? map2.get("host") : null, map.get("host")) && kotlin.jvm.internal.Intrinsics.areEqual(map2 != null ? map2.get("account") : null, map.get("account")));
            case 1:
                Runnable runnable = (Runnable) obj2;
                FindingPlugin findingPlugin3 = FindingPlugin.activeInstance;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable, "task");
                findingPlugin.mainHandler.removeCallbacks(runnable);
                return unit;
            case 2:
                Runnable runnable2 = (Runnable) obj2;
                FindingPlugin findingPlugin4 = FindingPlugin.activeInstance;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runnable2, "task");
                findingPlugin.mainHandler.removeCallbacks(runnable2);
                return unit;
            case 3:
                // Same test as kind 0, but on a fields map passed in directly rather than one
                // built from a PeerRecord.
                Map map3 = (Map) obj2;
                FindingPlugin findingPlugin5 = FindingPlugin.activeInstance;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map3, "fields");
                Map map4 = (Map) findingPlugin.claimedArgs;
                return Boolean.valueOf(FindingPlugin.activeInstance == findingPlugin && kotlin.jvm.internal.Intrinsics.areEqual(map4 != null ? map4.get("host") : null, map3.get("host")) && kotlin.jvm.internal.Intrinsics.areEqual(map4 != null ? map4.get("account") : null, map3.get("account")));
            case 4:
                Map map5 = (Map) obj2;
                FindingPlugin findingPlugin6 = FindingPlugin.activeInstance;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(map5, "fields");
                MethodChannel methodChannel = findingPlugin.channel;
                if (methodChannel != null) {
                    // When the plugin has no channel this is skipped without error.
                    methodChannel.invokeMethod("beaconEnded", map5);
                }
                return unit;
            case 5:
                // Kinds 1, 2, 5 and the default all do the same removal. Only kinds 1 and 2 run
                // the argument through the named check first.
                findingPlugin.mainHandler.removeCallbacks((Runnable) obj2);
                return unit;
            default:
                findingPlugin.mainHandler.removeCallbacks((Runnable) obj2);
                return unit;
        }
    }
}
