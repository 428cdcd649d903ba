/*
 * Resolves an endpoint's parentToken to a RecordingFileHandle for the active plugin, and returns
 * null unless every check passes.
 */
package app.discovery;

import java.util.Map;

import files.RecordingFileHandle;

public final class ParentTokenResolver extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
    @Override
    public Object invoke(Object argument) {
        final var endpoint = (PeerRecord) argument;
        var plugin = (FindingPlugin) this.receiver;
        var active = FindingPlugin.activeInstance;
        Map fields = kotlin.collections.MapsKt.toMap(endpoint.fields);
        // Seekers are rejected, as is any call on a plugin that is no longer
        // FindingPlugin.activeInstance.
        if (!endpoint.isSeeker() && FindingPlugin.activeInstance == plugin) {
            Object activeAccount = plugin.activeAccount;
            // The endpoint's host, then its account, must match the active account's values under
            // Intrinsics.areEqual. A missing active account contributes null to the comparison.
            if (kotlin.jvm.internal.Intrinsics.areEqual(activeAccount != null ? ((Map) activeAccount).get("host") : null, fields.get("host"))) {
                Object activeAccount1 = plugin.activeAccount;
                if (kotlin.jvm.internal.Intrinsics.areEqual(activeAccount1 != null ? ((Map) activeAccount1).get("account") : null,
                        fields.get("account"))) {
                    var request = (app.discovery.RequestOptions) plugin.findingsById.get(
                            fields.get("parentToken"));
                    // The request found by parentToken must exist, must not be expired and must be
                    // matched by the endpoint.
                    if (request != null && !request.isExpired()
                            && endpoint.matchesParent(request.fields)) {
                        return new RecordingFileHandle(
                                request, plugin, 15, false);
                    }
                }
            }
        }
        return null;
    }

    public ParentTokenResolver(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
