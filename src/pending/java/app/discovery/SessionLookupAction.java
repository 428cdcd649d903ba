/*
 * A function reference bound to a FindingPlugin that maps a peer record either to a main-thread
 * task for the matching search or to null. It returns null for a seeker record, or when the plugin
 * is not the active instance. It also returns null when host or account differ from the claimed
 * arguments, or when the parentToken search is absent, lost or does not match the record's parent
 * session.
 */
package app.discovery;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import threads.MainThread;

public final class SessionLookupAction extends kotlin.jvm.internal.FunctionReferenceImpl implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        PeerRecord peerRecord = (PeerRecord) obj;
        Intrinsics.checkNotNullParameter(peerRecord, "p0");
        FindingPlugin findingPlugin = (FindingPlugin) this.receiver;
        Map map = kotlin.collections.MapsKt.toMap(peerRecord.values);
        if (peerRecord.isSeeker() || FindingPlugin.activeInstance != findingPlugin) {
            return null;
        }
        Object claimedArgs = findingPlugin.claimedArgs;
        // With claimedArgs null the claimed host reads as null, which matches only a record whose
        // map has no host value.
        if (!Intrinsics.areEqual(claimedArgs != null ? ((Map) claimedArgs).get("host") : null, map.get("host"))) {
            return null;
        }
        Object claimedArgs2 = findingPlugin.claimedArgs;
        if (!Intrinsics.areEqual(claimedArgs2 != null ? ((Map) claimedArgs2).get("account") : null, map.get("account"))) {
            return null;
        }
        // The lookup uses the record's parentToken as the key, so a record without one looks up
        // the null key.
        PermissionRequest permissionRequest = (PermissionRequest) findingPlugin.searches.get(map.get("parentToken"));
        if (permissionRequest == null || permissionRequest.isLost() || !peerRecord.matchesParentSession(permissionRequest.arguments)) {
            return null;
        }
        return new MainThread(permissionRequest, findingPlugin, 12, false);
    }

    public SessionLookupAction(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        super(i, obj, cls, str, str2, i2);
    }
}
