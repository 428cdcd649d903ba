/*
 * Answers a MethodChannel.Result without a value on the thread that runs it, as NoNetTaskRunner's
 * notification calls post it to the main handler. Kind 9 reports a method the handler does not
 * know; any other kind reports that the call failed while it ran.
 */
package app.channel;

import io.flutter.plugin.common.MethodChannel;

public final class ResultReply implements Runnable {
    public final MethodChannel.Result result;
    public final int kind;

    public ResultReply(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 9:
                this.result.notImplemented();
                return;
            default:
                this.result.error("UNAVAILABLE", null, null);
                return;
        }
    }
}
