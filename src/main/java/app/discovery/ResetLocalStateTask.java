/*
 * Resets local discovery state in two tasks that answer one Flutter result. The kind-1 task runs
 * first: it cancels arrival alarms and submits a kind-0 task through DeviceState.submit. The
 * kind-0 task clears notifications, disables the probe, wipes the discovery and image-picker
 * preferences, and then replies. Any exception in either task replies UNAVAILABLE. Only the
 * constructor's parameter order selects the kind.
 */
package app.discovery;

import android.content.SharedPreferences;

import io.flutter.plugin.common.MethodChannel;

public final class ResetLocalStateTask implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final RadioPlugin plugin;
    public final DiscoveryManager store;
    public final MethodChannel.Result result;

    public ResetLocalStateTask(RadioPlugin plugin, DiscoveryManager store, MethodChannel.Result result) {
        this.kind = 0;
        this.plugin = plugin;
        this.store = store;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        final kotlin.Unit unit = kotlin.Unit.INSTANCE;
        final DiscoveryManager store = this.store;
        final MethodChannel.Result result = this.result;
        final RadioPlugin plugin = this.plugin;
        switch (kind) {
            case 0: {
                SharedPreferences prefs = store.prefs;
                try {
                    Object methodChannel = NotificationController.methodChannel;
                    NotificationController controller = new NotificationController(plugin.context);
                    controller.clearAll();
                    store.setEnabled(false);
                    // relayStopRevision is read before clear() and written back, so it survives
                    // the wipe, while eligible is forced to false. commit() is synchronous, and a
                    // false return becomes an error.
                    long revision = prefs.getLong("relayStopRevision", 0);
                    if (!prefs.edit().clear().putBoolean("eligible", false).putLong("relayStopRevision", revision).commit()) {
                        throw new IllegalStateException("Could not clear discovery state");
                    }
                    SharedPreferences sharedPreferences = plugin.context.getSharedPreferences(
                            "flutter_image_picker_shared_preference", 0);
                    // Checks that the image-picker store is really empty after committing, not
                    // only that the commit succeeded.
                    if (!sharedPreferences.edit().clear().commit() || !sharedPreferences.getAll().isEmpty()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    result.success(null);
                } catch (Exception exception) {
                    result.error("UNAVAILABLE", "Local reset unavailable", null);
                }
                return unit;
            }
            default:
                try {
                    Object lock = ArrivalAlarmStore.lock;
                    new ArrivalAlarmStore(plugin.context).cancelAll();
                    kotlin.ranges.IntRange range = NotificationController.notificationIdRange;
                    // the remaining state is cleared by the first stage on the worker
                    DeviceState.submit(new ResetLocalStateTask(plugin, store, result));
                } catch (Exception exception) {
                    result.error("UNAVAILABLE", "Local reset unavailable", null);
                }
                return unit;
        }
    }

    /**
     * The kind-1 constructor differs from the kind-0 one only by swapping the result and store
     * parameters.
     */
    public ResetLocalStateTask(RadioPlugin plugin, MethodChannel.Result result, DiscoveryManager store) {
        this.kind = 1;
        this.plugin = plugin;
        this.result = result;
        this.store = store;
    }
}
