/*
 * A MethodChannel.Result that discards the reply. success, error and notImplemented each call
 * onDone.b() once when onDone is set, ignoring the value, code, message and details.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

public final class CompletionResult implements MethodChannel.Result {
    /**
     * When null, every reply is dropped without any callback.
     */
    public final o5.a_2 onDone;

    public CompletionResult(o5.a_2 onDone) {
        this.onDone = onDone;
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void error(String code, String message, Object details) {
        p5.i_2.e(code, "code");
        o5.a_2 callback = this.onDone;
        if (callback != null) {
            callback.b();
        }
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void notImplemented() {
        o5.a_2 callback = this.onDone;
        if (callback != null) {
            callback.b();
        }
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void success(Object obj) {
        o5.a_2 callback = this.onDone;
        if (callback != null) {
            callback.b();
        }
    }
}
