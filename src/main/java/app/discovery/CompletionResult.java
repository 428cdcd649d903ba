/*
 * A MethodChannel.Result that discards the reply. success, error and notImplemented each call
 * onDone.invoke() once when onDone is set, ignoring the value, code, message and details.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

public final class CompletionResult implements MethodChannel.Result {
    /**
     * When null, every reply is dropped without any callback.
     */
    public final kotlin.jvm.functions.Function0 onDone;

    public CompletionResult(kotlin.jvm.functions.Function0 onDone) {
        this.onDone = onDone;
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void error(String code, String message, Object details) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(code, "code");
        kotlin.jvm.functions.Function0 callback = this.onDone;
        if (callback != null) {
            callback.invoke();
        }
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void notImplemented() {
        kotlin.jvm.functions.Function0 callback = this.onDone;
        if (callback != null) {
            callback.invoke();
        }
    }

    @Override // io.flutter.plugin.common.MethodChannel.Result
    public final void success(Object obj) {
        kotlin.jvm.functions.Function0 callback = this.onDone;
        if (callback != null) {
            callback.invoke();
        }
    }
}
