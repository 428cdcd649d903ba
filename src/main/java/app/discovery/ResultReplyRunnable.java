/*
 * Replies to a Flutter result with a stored value on whichever thread runs it.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

public final class ResultReplyRunnable implements Runnable {
    public final MethodChannel.Result result;
    public final Object value;
    public final int kind;

    public ResultReplyRunnable(MethodChannel.Result result, Object object, int i) {
        this.kind = i;
        this.result = result;
        this.value = object;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 assumes the result is non-null.
            case 0:
                MethodChannel.Result result = this.result;
                Object obj = value;
                result.success(obj);
                return;
            // Every other kind accepts a null result and then does nothing.
            default:
                MethodChannel.Result result1 = this.result;
                Object value = this.value;
                if (result1 != null) {
                    result1.success(value);
                }
                return;
        }
    }
}
