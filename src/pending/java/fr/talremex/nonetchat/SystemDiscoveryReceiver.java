/*
 * On boot or package replacement it runs a DispatchCallable on the ArrivalAlarmStore executor,
 * keeping the broadcast open with goAsync. It then gives the same intent to a new
 * DiscoveryReceiver when j.N0 accepts its action against a list of boot, package, Bluetooth and
 * Wi-Fi actions, so a boot can take both paths.
 */
package fr.talremex.nonetchat;

import app.discovery.DispatchCallable;
import app.discovery.DelayedInvoker;
import app.discovery.ArrivalAlarmStore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b5.j;

import p5.Intrinsics;

public final class SystemDiscoveryReceiver extends BroadcastReceiver {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.e(context, "context");
        Intrinsics.e(intent, "intent");
        if (Intrinsics.a(intent.getAction(), "android.intent.action.BOOT_COMPLETED") || Intrinsics.a(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            PendingResult goAsync = goAsync();
            DispatchCallable dispatchCallable = new DispatchCallable(4, context, goAsync);
            ArrivalAlarmStore.executor.execute(new DelayedInvoker(2, dispatchCallable));
        }
        // The list holds four actions, two of them the same ones handled in the branch above.
        if (j.N0(b5.i_2.v0(new String[]{"android.intent.action.BOOT_COMPLETED", "android.intent.action.MY_PACKAGE_REPLACED", "android.bluetooth.adapter.action.STATE_CHANGED", "android.net.wifi.WIFI_STATE_CHANGED"}), intent.getAction())) {
            new DiscoveryReceiver().onReceive(context, intent);
        }
    }
}
