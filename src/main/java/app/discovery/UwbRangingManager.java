/*
 * Decides whether UWB ranging can be offered from the current activity, and hands out permission
 * requests for it. isAvailable requires API 34, the injected eligibility check and a focused,
 * resumed, not-finishing activity. It also requires UWB hardware, the eligible preference flag and
 * available Google Play services, and treats any exception as unavailable. isReady checks only API
 * 34 and the UWB_RANGING grant. createHandle takes a request code from a shared counter and wraps
 * it with the callback in a UwbRangingRequest.
 */
package app.discovery;

import android.app.Activity;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

import java.util.concurrent.atomic.AtomicInteger;

import callbacks.ActionCallback;
import kotlin.jvm.internal.Intrinsics;

public final class UwbRangingManager implements ActionBridge {
    public final ActivityPluginBinding activityBinding;
    public final DispatchExecutor bridge;
    public final kotlin.jvm.functions.Function0 eligibilityCheck;
    // Request codes carry the tag 20035 in their upper 16 bits
    public static final AtomicInteger requestCounter = new AtomicInteger(1313013760);

    public UwbRangingManager(ActivityPluginBinding activityPluginBinding, DispatchExecutor dispatchExecutor, kotlin.jvm.functions.Function0 deferredTask) {
        this.activityBinding = activityPluginBinding;
        this.bridge = dispatchExecutor;
        this.eligibilityCheck = deferredTask;
    }

    @Override // app.discovery.ActionBridge
    public final boolean isAvailable() {
        try {
            Activity activity = this.activityBinding.getActivity();
            Intrinsics.checkNotNullExpressionValue(activity, "getActivity(...)");
            if (Build.VERSION.SDK_INT >= 34 && ((Boolean) this.eligibilityCheck.invoke()).booleanValue() && !activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus()) {
                // Only an activity that exposes a Lifecycle can pass. If that lifecycle is not a
                // LifecycleRegistry, the cast throws and the catch yields false.
                LifecycleOwner lifecycleOwner = activity instanceof LifecycleOwner ? (LifecycleOwner) activity : null;
                if (lifecycleOwner != null) {
                    Lifecycle lifecycle = lifecycleOwner.getLifecycle();
                    if (lifecycle != null) {
                        Lifecycle.State state = ((LifecycleRegistry) lifecycle).getCurrentState();
                        // The state must be RESUMED or above. The eligible flag reads as false
                        // when the preference was never written, and Play services must report
                        // SUCCESS (0).
                        if (state != null && state.compareTo(Lifecycle.State.RESUMED) >= 0 && activity.getPackageManager().hasSystemFeature("android.hardware.uwb") && activity.getSharedPreferences("nonet_discovery", 0).getBoolean("eligible", false) && com.google.android.gms.common.GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity, com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override // app.discovery.ActionBridge
    public final boolean isReady() {
        try {
            return Build.VERSION.SDK_INT >= 34 && androidx.core.content.ContextCompat.checkSelfPermission(this.activityBinding.getActivity(), "android.permission.UWB_RANGING") == 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override // app.discovery.ActionBridge
    public final ActionMarker createHandle(Object obj, ActionCallback actionCallback) {
        // The counter is static, and incrementAndGet keeps codes unique across threads and across
        // manager instances.
        int requestCode = requestCounter.incrementAndGet();
        if ((requestCode >>> 16) != 20035) {
            throw new IllegalStateException("Check failed.");
        }
        return new UwbRangingRequest(requestCode, actionCallback, obj, this);
    }
}
