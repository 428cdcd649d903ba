/*
 * Answers one UWB permission request. It ignores results for other request codes. For its own
 * code, unless the owning request was cancelled, it tells the callback whether exactly UWB_RANGING
 * was granted on API 34 or later.
 */
package app.discovery;

import android.os.Build;

import io.flutter.plugin.common.PluginRegistry;

import callbacks.ActionCallback;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionResultListener implements PluginRegistry.RequestPermissionsResultListener {
    public final ActionCallback callback;
    public final Object callbackArg;
    public final UwbRangingRequest owner;
    public final int requestCode;

    public PermissionResultListener(int requestCode, UwbRangingRequest uwbRangingRequest, ActionCallback actionCallback, Object callbackArg) {
        this.requestCode = requestCode;
        this.owner = uwbRangingRequest;
        this.callback = actionCallback;
        this.callbackArg = callbackArg;
    }

    @Override // io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener
    public final boolean onRequestPermissionsResult(int i, String[] permissions, int[] grants) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grants, "grants");
        // A different code is reported as not handled. For its own code the listener returns true
        // even when the owner was cancelled and no callback runs.
        if (i != this.requestCode) {
            return false;
        }
        UwbRangingRequest uwbRangingRequest = this.owner;
        if (!uwbRangingRequest.cancelled) {
            // Granted requires API 34 or later, exactly one permission and one grant, that
            // permission being UWB_RANGING, and its grant equal to PERMISSION_GRANTED (0). For
            // example, the empty arrays from an interrupted request give false.
            this.callback.invoke(this.callbackArg, Boolean.valueOf(Build.VERSION.SDK_INT >= 34 && permissions.length == 1 && grants.length == 1 && Intrinsics.areEqual(permissions[0], "android.permission.UWB_RANGING") && grants[0] == 0));
        }
        return true;
    }
}
