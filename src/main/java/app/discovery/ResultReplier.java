/*
 * Delivers a stored value as a success reply to a MethodChannel.Result, for running on another
 * thread or handler. Mode 0 calls success directly; every other mode first checks that a result
 * exists.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

public final class ResultReplier implements Runnable {
    public final int mode;
    public final MethodChannel.Result result;
    public final Object value;

    public ResultReplier(MethodChannel.Result result, Object obj, int i) {
        this.mode = i;
        this.result = result;
        this.value = obj;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                this.result.success(this.value);
                return;
            default:
                MethodChannel.Result result = this.result;
                Object obj = this.value;
                // In these modes a null result means no reply is sent and no exception is thrown,
                // whereas mode 0 would fail on it.
                if (result != null) {
                    result.success(obj);
                    return;
                }
                return;
        }
    }
}
