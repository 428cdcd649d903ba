/*
 * Answers platform-channel messages about the BLUETOOTH_ADVERTISE permission through the
 * ConnectionJob behind the plugin holder and its permission handler. The query mode replies at
 * once with a list holding either the grant flag or an error triple. The request mode answers
 * through a ResultCallback, which is parked in the permission handler while the system request is
 * made. On SDK levels below 31 both modes treat the permission as granted.
 */
package app.ble.channel;

import android.app.Activity;
import android.os.Build;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

/**
 * Mode 0 reports whether BLUETOOTH_ADVERTISE is granted; any other mode requests it.
 */
public final class PermissionMessageHandler implements BasicMessageChannel.MessageHandler {
    public final int mode;
    public final PluginHolder plugin;

    public PermissionMessageHandler(PluginHolder pluginHolder, int mode) {
        this.mode = mode;
        this.plugin = pluginHolder;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch (mode) {
            case 0:
                // This check runs before the try, so a null reply fails here instead of being
                // turned into an error list.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reply, "reply");
                List list;
                try {
                    PermissionHandler permissionHandler = ((ConnectionJob) plugin).permissionHandler;
                    int sdk = Build.VERSION.SDK_INT;
                    // Stays false when no permission handler exists, so the reply is [false]
                    // rather than an error.
                    boolean granted = false;
                    if (permissionHandler != null) {
                        granted = sdk < 31 ? true : permissionHandler.hasPermission("android.permission.BLUETOOTH_ADVERTISE");
                    }
                    // A success reply is a one-element list, e.g. [true] on SDK 30.
                    list = kotlin.collections.CollectionsKt.listOf(granted);
                } catch (Throwable e) {
                    // Any throwable, including one from the cast above, becomes a three-element
                    // list. PluginHost errors keep their own code, message and details; others use
                    // the class name, the text and a cause/stacktrace description.
                    if (e instanceof PluginHost) {
                        PluginHost error = (PluginHost) e;
                        String errorMessage = error.message;
                        Object details = error.details;
                        list = kotlin.collections.CollectionsKt.listOf(new Object[]{error.code, errorMessage, details});
                    } else {
                        list = kotlin.collections.CollectionsKt.listOf(new String[]{e.getClass().getSimpleName(), e.toString(), support.HashUtil.describeCause(e, new StringBuilder("Cause: "), ", Stacktrace: ", e)});
                    }
                }
                reply.reply(list);
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reply, "reply");
                // Wraps the reply. Every branch below completes it once, except the one that parks
                // it for a later answer.
                app.ble.channel.ResultCallback resultCallback = new app.ble.channel.ResultCallback(reply, 0);
                ConnectionJob job = (ConnectionJob) this.plugin;
                PermissionHandler permissionHandler = job.permissionHandler;
                if (permissionHandler == null) {
                    resultCallback.complete(kotlin.ResultKt.createFailure(ErrorMapper.create(app.ble.channel.ErrorCode.FAILED, "PermissionHandler is not initialized", null)));
                } else {
                    boolean legacySdk = Build.VERSION.SDK_INT < 31;
                    Boolean granted = Boolean.TRUE;
                    if (legacySdk) {
                        resultCallback.complete(granted);
                    } else if (permissionHandler.hasPermission("android.permission.BLUETOOTH_ADVERTISE")) {
                        resultCallback.complete(granted);
                    } else {
                        Activity activity = (Activity) permissionHandler.activity;
                        if (activity == null) {
                            resultCallback.complete(kotlin.ResultKt.createFailure(ErrorMapper.create(app.ble.channel.ErrorCode.FAILED, "Activity is not available to request BLUETOOTH_ADVERTISE permission.", null)));
                        } else if (((app.ble.channel.ResultCallback) permissionHandler.pendingCallback) != null) {
                            resultCallback.complete(kotlin.ResultKt.createFailure(ErrorMapper.create(app.ble.channel.ErrorCode.OPERATION_IN_PROGRESS, "BLUETOOTH_ADVERTISE permission request already in progress", null)));
                        } else {
                            // The callback is parked before requestPermissions so the outcome can
                            // be delivered to it; no reply is sent from this method on this path.
                            permissionHandler.pendingCallback = resultCallback;
                            androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_ADVERTISE"}, permissionHandler.requestCode);
                        }
                    }
                }
                return;
        }
    }
}
