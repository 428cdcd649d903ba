/*
 * A broadcast receiver that asks its FindingPlugin whether it can still notify, and ends the
 * plugin's stale sessions when it cannot. An exception from that check is handled the same way as
 * a negative answer.
 */
package app.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class StateChangeReceiver extends BroadcastReceiver {
    public final FindingPlugin owner;

    public StateChangeReceiver(FindingPlugin findingPlugin) {
        this.owner = findingPlugin;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        FindingPlugin findingPlugin = this.owner;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        try {
            if (!findingPlugin.canNotify()) {
                findingPlugin.endStaleSessions();
            }
        } catch (Exception e) {
            findingPlugin.endStaleSessions();
        }
    }
}
