package app.ble.channel;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Runtime permissions of the BLE plugin: checks a permission against the host activity, and
 * answers the one request in flight (pendingCallback) when the activity reports the result for
 * requestCode.
 */
public final class PermissionHandler implements PluginRegistry.RequestPermissionsResultListener {
    public final Activity activity;
    public final int requestCode;
    /** The ResultCallback of the request in flight, or null. */
    public Object pendingCallback;

    public PermissionHandler(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public final boolean hasPermission(String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        if (code != requestCode || pendingCallback == null) {
            return false;
        }
        ResultCallback callback = (ResultCallback) pendingCallback;
        pendingCallback = null;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.complete(Boolean.valueOf(granted));
        return true;
    }
}
