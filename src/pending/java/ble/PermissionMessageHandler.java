/*
 * Answers Flutter channel messages about the BLUETOOTH_ADVERTISE permission, using the
 * BleController's PermissionHelper. Mode 0 only reports whether the permission is held, and
 * replies with the value or error wrapped as a list. Any other mode requests the permission when
 * needed and answers through a ResultReply: at once for errors or an existing grant, or later
 * through the helper's pendingReply once the system request finishes.
 */
package ble;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

public final class PermissionMessageHandler implements BasicMessageChannel.MessageHandler {

    /**
     * 0 selects the check-only path; every other value selects the request path.
     */
    public final int mode;
    public final FeedbackController owner;

    public PermissionMessageHandler(FeedbackController handler, int mode) {
        this.mode = mode;
        this.owner = handler;
    }

    @Override
    public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
        switch (this.mode) {
            case 0:
                FeedbackController owner = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reply, "reply");
                List result;
                try {
                    // The owner is cast to BleController. Any Throwable here, including a failed
                    // cast, is turned into an error reply below instead of escaping.
                    PermissionHelper handler = ((BleController) owner).permissions;
                    // Below API 31 this runtime permission does not exist, so it counts as
                    // granted. With no PermissionHelper the answer is false rather than an error.
                    boolean granted = handler != null ? Build.VERSION.SDK_INT < 31 ? true : handler.isGranted("android.permission.BLUETOOTH_ADVERTISE") : false;
                    result = kotlin.collections.CollectionsKt.listOf(granted);
                } catch (Throwable throwable) {
                    // Errors become a three-item list. A ForwardingPlugin gives its code, message
                    // and details; any other Throwable gives its simple class name, its toString
                    // and a Cause/Stacktrace text.
                    if (throwable instanceof ForwardingPlugin) {
                        result = kotlin.collections.CollectionsKt.listOf(new Object[]{((ForwardingPlugin) throwable).code, ((ForwardingPlugin) throwable).message, ((ForwardingPlugin) throwable).details});
                    } else {
                        result = kotlin.collections.CollectionsKt.listOf(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), new StringBuilder("Cause: ").append(throwable.getCause()).append(", Stacktrace: ").append(Log.getStackTraceString(throwable)).toString()});
                    }
                }
                reply.reply(result);
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reply, "reply");
                // Every outcome on this path, success or failure, is sent through this ResultReply
                // as a kotlin.Result value.
                ResultReply resultReply = new ResultReply(reply, 0);
                BleController handler = (BleController) this.owner;
                handler.getClass();
                PermissionHelper permissionHelper = handler.permissions;
                // Without a PermissionHelper the request fails with FAILED instead of prompting
                // the user.
                if (permissionHelper == null) {
                    Object failure = kotlin.ResultKt.createFailure(BondIntentParser.createError(ErrorCode.FAILED, "PermissionHandler is not initialized", null));
                    resultReply.send(failure);
                    return;
                } else if (Build.VERSION.SDK_INT < 31) {
                    Boolean bool = Boolean.TRUE;
                    resultReply.send(bool);
                    return;
                } else {
                    boolean granted2 = Build.VERSION.SDK_INT < 31 ? true : permissionHelper.isGranted("android.permission.BLUETOOTH_ADVERTISE");
                    // Already granted: answers true without showing a prompt.
                    if (granted2) {
                        Boolean bool2 = Boolean.TRUE;
                        resultReply.send(bool2);
                        return;
                    } else {
                        Activity activity = (Activity) permissionHelper.activity;
                        // A prompt needs a live Activity, so a null activity is reported as
                        // FAILED.
                        if (activity == null) {
                            Object failure2 = kotlin.ResultKt.createFailure(BondIntentParser.createError(ErrorCode.FAILED, "Activity is not available to request BLUETOOTH_ADVERTISE permission.", null));
                            resultReply.send(failure2);
                            return;
                        } else if (((ResultReply) permissionHelper.pendingReply) != null) {
                            Object failure3 = kotlin.ResultKt.createFailure(BondIntentParser.createError(ErrorCode.OPERATION_IN_PROGRESS, "BLUETOOTH_ADVERTISE permission request already in progress", null));
                            resultReply.send(failure3);
                            return;
                        } else {
                            // The result is delivered once the permission request completes
                            permissionHelper.pendingReply = resultReply;
                            // Launches the system prompt under the helper's requestCode. No reply
                            // is sent here, so the caller waits on pendingReply.
                            androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{"android.permission.BLUETOOTH_ADVERTISE"}, permissionHelper.requestCode);
                            return;
                        }
                    }
                }
        }
    }
}
