/*
 * Reacts to discovery, radio, boot and package-update broadcasts by telling Flutter through
 * EngineManager.channel and asking a DiscoveryManager to schedule a check. Boot and package
 * replacement reach a final step that starts DiscoveryService in the foreground when the probe
 * reports enabled, permitted and a Bluetooth state of Boolean.TRUE. Otherwise, or if the
 * start is refused, it schedules a check with true, where the other paths pass false.
 */
package fr.talremex.nonetchat;

import androidx.core.content.ContextCompat;

import app.discovery.EngineManager;
import app.discovery.DiscoveryManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public final class DiscoveryReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        DiscoveryManager connectivityProbe = new DiscoveryManager(context);
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "fr.talremex.nonetchat.BLE_DISCOVERY":
                    // A nonzero error code clears EngineManager.paused before scheduling; with no
                    // error the flag is left alone, and both paths schedule the same check with
                    // false.
                    if (intent.getIntExtra("android.bluetooth.le.extra.ERROR_CODE", 0) != 0) {
                        EngineManager.paused = false;
                        connectivityProbe.scheduleWake(false);
                        return;
                    }
                    connectivityProbe.scheduleWake(false);
                    return;
                case "android.intent.action.MY_PACKAGE_REPLACED":
                case "android.intent.action.BOOT_COMPLETED":
                    // Only these two actions break out of the switch; every other case returns
                    // inside it, so the foreground start below runs just for boot and package
                    // replacement.
                    break;
                case "android.bluetooth.adapter.action.STATE_CHANGED":
                    EngineManager.paused = false;
                    MethodChannel methodChannel = EngineManager.channel;
                    if (methodChannel != null) {
                        methodChannel.invokeMethod("radiosChanged", null);
                    }
                    // A check is scheduled only when the new adapter state equals 12; a missing
                    // extra falls back to 10 and schedules nothing.
                    if (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 10) == 12) {
                        connectivityProbe.scheduleWake(false);
                        return;
                    }
                    return;
                case "android.net.wifi.WIFI_STATE_CHANGED":
                    MethodChannel methodChannel2 = EngineManager.channel;
                    if (methodChannel2 != null) {
                        methodChannel2.invokeMethod("radiosChanged", null);
                    }
                    if (intent.getIntExtra("wifi_state", 1) == 3) {
                        connectivityProbe.scheduleWake(false);
                        return;
                    }
                    return;
                default:
                    return;
            }
            if (connectivityProbe.isEligibleAndEnabled() && connectivityProbe.hasBlePermissions()) {
                Boolean foregroundPreference = connectivityProbe.isBluetoothEnabled();
                Boolean bool = Boolean.TRUE;
                if (Intrinsics.areEqual(foregroundPreference, bool)) {
                    try {
                        ContextCompat.startForegroundService(context, new Intent(context, DiscoveryService.class));
                        return;
                    } catch (IllegalStateException | SecurityException e) {
                        connectivityProbe.scheduleWake(true);
                        return;
                    }
                }
            }
            connectivityProbe.scheduleWake(true);
        }
    }
}
