/*
 * On boot or package replacement it runs a DispatchCallable on the ArrivalAlarmStore executor,
 * keeping the broadcast open with goAsync. It then gives the same intent to a new
 * DiscoveryReceiver when its action is in a list of boot, package, Bluetooth and
 * Wi-Fi actions, so a boot can take both paths.
 */
package fr.talremex.nonetchat;

import app.discovery.DispatchCallable;
import app.discovery.DelayedInvoker;
import app.discovery.ArrivalAlarmStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class SystemDiscoveryReceiver extends BroadcastReceiver {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED") || Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            PendingResult goAsync = goAsync();
            DispatchCallable dispatchCallable = new DispatchCallable(4, context, goAsync);
            ArrivalAlarmStore.executor.execute(new DelayedInvoker(2, dispatchCallable));
        }
        // The list holds four actions, two of them the same ones handled in the branch above.
        if (CollectionsKt.contains(kotlin.collections.ArraysKt.toSet(new String[]{"android.intent.action.BOOT_COMPLETED", "android.intent.action.MY_PACKAGE_REPLACED", "android.bluetooth.adapter.action.STATE_CHANGED", "android.net.wifi.WIFI_STATE_CHANGED"}), intent.getAction())) {
            new DiscoveryReceiver().onReceive(context, intent);
        }
    }
}
