/*
 * Validates a finding-action broadcast and ends the matching search or ring on the active
 * FindingPlugin. Nothing happens when DeviceState reports restricted, when no plugin is active or
 * when the token extra is absent. The token first selects a search from searches; if none
 * exists, the current ring finding is tried instead. In both cases the host, token or data URI
 * must agree with what the plugin builds for that finding before the verb is acted on.
 */
package fr.talremex.nonetchat;

import app.discovery.RecordingSession;
import app.discovery.PermissionRequest;
import app.discovery.FindingPlugin;
import app.discovery.DeviceState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class FindingActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (DeviceState.isRestricted(context)) {
            return;
        }
        FindingPlugin findingPlugin = FindingPlugin.activeInstance;
        if (Intrinsics.areEqual(intent.getAction(), "fr.talremex.nonetchat.FINDING_ACTION")) {
            FindingPlugin findingPlugin2 = FindingPlugin.activeInstance;
            if (findingPlugin2 == null) {
                return;
            }
            String stringExtra = intent.getStringExtra("token");
            if (stringExtra == null) {
                return;
            }
            PermissionRequest requestOptions = findingPlugin2.searches.get(stringExtra);
            if (requestOptions == null) {
                RecordingSession recordingSession = findingPlugin2.ring;
                if (recordingSession == null) {
                    return;
                }
                LinkedHashMap linkedHashMap = recordingSession.extras;
                if (!Intrinsics.areEqual(intent.getStringExtra("host"), linkedHashMap.get("host")) || !Intrinsics.areEqual(intent.getStringExtra("token"), linkedHashMap.get("token"))) {
                    return;
                }
                Uri data = intent.getData();
                String stringExtra2 = intent.getStringExtra("verb");
                if (stringExtra2 == null) {
                    // A missing verb becomes the empty string so the ring URI can still be built;
                    // the verb check below then rejects it, since only stop and revoke end a ring.
                    stringExtra2 = "";
                }
                if (!Intrinsics.areEqual(data, FindingPlugin.ringUri(recordingSession, stringExtra2))) {
                    return;
                }
                String stringExtra3 = intent.getStringExtra("verb");
                if (!Intrinsics.areEqual(stringExtra3, "stop") && !Intrinsics.areEqual(stringExtra3, "revoke")) {
                    return;
                }
                findingPlugin2.endRing(recordingSession, stringExtra3);
                return;
            }
            String stringExtra4 = intent.getStringExtra("verb");
            if (stringExtra4 == null || !Intrinsics.areEqual(intent.getStringExtra("host"), requestOptions.arguments.get("host")) || !Intrinsics.areEqual(intent.getData(), FindingPlugin.searchUri(requestOptions, stringExtra4))) {
                return;
            }
            // stop always ends the search, while revoke does so only when the options don't block
            // it; the verb also picks the reason string passed to endSearch.
            if (stringExtra4.equals("stop") || (!requestOptions.blocksRevoke() && stringExtra4.equals("revoke"))) {
                findingPlugin2.endSearch(requestOptions, stringExtra4.equals("revoke") ? "searchRevoke" : "searchStop");
            }
        }
    }
}
