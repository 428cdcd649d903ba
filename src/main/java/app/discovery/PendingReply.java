/*
 * Holds a file with the Flutter result to answer; the volatile done flag is seen across threads.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public final class PendingReply {
    public volatile boolean done;
    public final File file;
    public final MethodChannel.Result result;

    public PendingReply(File file, MethodChannel.Result result) {
        this.file = file;
        this.result = result;
    }
}
