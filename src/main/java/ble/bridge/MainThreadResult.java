/*
 * Wraps a MethodChannel.Result so that every success, error or notImplemented call is posted to
 * the main looper, where it reaches the delegate regardless of the calling thread.
 */
package ble.bridge;

import adapter.DispatchTask;

import app.replies.ErrorReply;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

public final class MainThreadResult implements MethodChannel.Result {
    public final MethodChannel.Result delegate;
    /**
     * Bound to the main looper at construction, so posted replies run on that thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadResult(MethodChannel.Result result) {
        this.delegate = result;
    }

    @Override
    public final void success(Object result) {
        mainHandler.post(new DispatchTask(9, this, result));
    }

    @Override
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        // Runs as PluginTask case 0, which calls delegate.error with these three values.
        mainHandler.post(new PluginTask(this, errorCode, errorMessage, errorDetails, 0));
    }

    @Override
    public final void notImplemented() {
        MethodChannel.Result result = this.delegate;
        // A null delegate fails here at the call site rather than later on the main thread.
        Objects.requireNonNull(result);
        mainHandler.post(new ErrorReply(result, 10));
    }
}
