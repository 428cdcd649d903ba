/*
 * One UWB permission request with its own request code and result listener. start can run only
 * once. It refuses when cancelled, already started or when the manager reports the feature
 * unavailable, and it requires API 34. It then registers the listener, re-checks eligibility and
 * availability, and asks the activity for UWB_RANGING using this request's code. The answer comes
 * back through the listener, which checks cancelled before calling back.
 */
package app.discovery;

import android.os.Build;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import callbacks.ActionCallback;

public final class UwbRangingRequest implements ActionMarker {
    /**
     * Read by the listener; while it is true, results for this code are consumed without calling
     * back.
     */
    public boolean cancelled;
    public final UwbRangingManager manager;
    public final PermissionResultListener permissionListener;
    public boolean provisioned;
    public final int requestCode;
    public boolean started;

    public UwbRangingRequest(int requestCode, ActionCallback actionCallback, Object callbackArg, UwbRangingManager uwbRangingManager) {
        this.requestCode = requestCode;
        this.manager = uwbRangingManager;
        this.permissionListener = new PermissionResultListener(requestCode, this, actionCallback, callbackArg);
    }

    public final void start() {
        UwbRangingManager uwbRangingManager = this.manager;
        ActivityPluginBinding activityPluginBinding = uwbRangingManager.activityBinding;
        if (this.cancelled || this.started || !uwbRangingManager.isAvailable()) {
            throw new IllegalStateException("Check failed.");
        }
        if (Build.VERSION.SDK_INT < 34) {
            throw new IllegalStateException("Provisioned UWB requires API34");
        }
        // Both flags are set and the listener is registered before the eligibility re-check. If
        // that check fails, the listener is removed, and the request stays started and cannot be
        // started again.
        this.started = true;
        this.provisioned = true;
        // The listener is registered before the permission request, so a result cannot arrive with
        // no one listening.
        activityPluginBinding.addRequestPermissionsResultListener(this.permissionListener);
        if (!((Boolean) uwbRangingManager.eligibilityCheck.invoke()).booleanValue() || !uwbRangingManager.isAvailable()) {
            activityPluginBinding.removeRequestPermissionsResultListener(this.permissionListener);
            throw new IllegalStateException("Check failed.");
        }
        // The outcome arrives later through the activity's permission callback, which reaches the
        // listener registered above.
        androidx.core.app.ActivityCompat.requestPermissions(activityPluginBinding.getActivity(), new String[]{"android.permission.UWB_RANGING"}, this.requestCode);
    }
}
