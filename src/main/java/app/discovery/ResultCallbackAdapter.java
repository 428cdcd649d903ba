/*
 * Adapts a Flutter method-channel result to one optional callback that runs on any completion,
 * whether the call succeeded, failed or was not implemented; the value, error message and details
 * are ignored.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ResultCallbackAdapter implements MethodChannel.Result {
    public final Function0 callback;

    public ResultCallbackAdapter(Function0 action) {
        this.callback = action;
    }

    @Override
    public final void error(String code, String message, Object details) {
        // A null error code is still rejected before the callback runs.
        Intrinsics.checkNotNullParameter(code, "code");
        Function0 action = this.callback;
        if (action != null) action.invoke();
    }

    @Override
    public final void notImplemented() {
        Function0 action = this.callback;
        if (action != null) action.invoke();
    }

    @Override
    public final void success(Object obj) {
        Function0 action = this.callback;
        if (action != null) action.invoke();
    }
}
