/*
 * Handles the arrival-due broadcast by reading a key and a revision from the intent and handing a
 * DiscoveryTask to the shared ArrivalAlarmStore executor. The PendingResult from goAsync is passed
 * into that task, so the work can continue after onReceive returns.
 */
package fr.talremex.nonetchat;

import app.discovery.DelayedInvoker;
import app.discovery.DiscoveryTask;
import app.discovery.ArrivalAlarmStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class ArrivalAlarmReceiver extends BroadcastReceiver {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "fr.talremex.nonetchat.ARRIVAL_DUE")) {
            String stringExtra = intent.getStringExtra("key");
            if (stringExtra == null) {
                return;
            }
            // A missing extra yields the default -1, so both an absent revision and any supplied
            // negative one drop the broadcast before goAsync is called.
            int intExtra = intent.getIntExtra("revision", -1);
            if (intExtra < 0) {
                return;
            }
            PendingResult goAsync = goAsync();
            DiscoveryTask discoveryTask = new DiscoveryTask(context, stringExtra, intExtra, goAsync);
            ArrivalAlarmStore.executor.execute(new DelayedInvoker(2, discoveryTask));
        }
    }
}
