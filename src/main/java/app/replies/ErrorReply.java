/*
 * Answers a MethodChannel.Result without a value on the thread that runs it, most often the main
 * thread the caller posts it to. Kinds 8 and 10 report a method that the handler does not know;
 * kind 9 reports that the call failed while it ran.
 */
package app.replies;

import io.flutter.plugin.common.MethodChannel;

public final class ErrorReply implements Runnable {
    public final MethodChannel.Result result;
    public final int kind;

    public ErrorReply(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4:
            case 6:
                // attachmentDigest: the file's size differed from the size the caller gave.
                this.result.error("SIZE_CHANGED", "Attachment size changed", null);
                return;
            case 5:
            case 7:
                // attachmentDigest: the file could not be read or lies outside the attachment folder.
                this.result.error("IO_ERROR", "Digest unavailable", null);
                return;
            case 9:
                this.result.error("UNAVAILABLE", null, null);
                return;
            default:
                this.result.notImplemented();
                return;
        }
    }
}
