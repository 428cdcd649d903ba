/*
 * Takes notification-action broadcasts, keeps each one open with goAsync and launches a
 * DispatchTask through DeviceState, passing it the context, the intent and the pending result so
 * the work can run after onReceive returns.
 */
package fr.talremex.nonetchat;

import app.discovery.DispatchTask;
import app.discovery.NotificationController;
import app.discovery.DeviceState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.IntRange;

public final class NotificationActionReceiver extends BroadcastReceiver {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual(intent.getAction(), "fr.talremex.nonetchat.NOTIFICATION_ACTION")) {
            PendingResult goAsync = goAsync();
            IntRange sharedState = NotificationController.notificationIdRange;
            DeviceState.launch(new DispatchTask(context, intent, goAsync, 5));
        }
    }
}
