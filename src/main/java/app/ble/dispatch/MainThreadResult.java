/*
 * Wraps a MethodChannel.Result so that success, error and notImplemented are each posted to the
 * main looper instead of being answered on the calling thread.
 */
package app.ble.dispatch;

import app.replies.ErrorReply;
import app.playback.dispatch.BackgroundTask;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.Objects;

public final class MainThreadResult implements MethodChannel.Result {
    /**
     * Bound to the main looper at construction, so replies reach Flutter there whichever thread
     * created or calls this wrapper.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MethodChannel.Result result;

    public MainThreadResult(MethodChannel.Result result) {
        this.result = result;
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void error(String errorCode, String errorMessage, Object errorDetails) {
        // Kind 0 of DispatchTask forwards these three values to the wrapped result.
        this.handler.post(new DispatchTask(this, errorCode, errorMessage, errorDetails, 0));
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void notImplemented() {
        MethodChannel.Result result = this.result;
        // Fails immediately on the calling thread if no result was wrapped, rather than later
        // inside the posted task.
        Objects.requireNonNull(result);
        this.handler.post(new ErrorReply(result, 10));
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void success(Object value) {
        this.handler.post(new BackgroundTask(7, this, value));
    }
}
