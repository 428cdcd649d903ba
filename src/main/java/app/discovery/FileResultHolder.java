/*
 * Pairs a file with the Flutter MethodChannel.Result to answer for it, plus a completion flag.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public final class FileResultHolder {
    public final File file;

    public final MethodChannel.Result result;

    /**
     * volatile, so a write on one thread is seen by reads on any other thread.
     */
    public volatile boolean completed;

    public FileResultHolder(File file, MethodChannel.Result result) {
        this.file = file;
        this.result = result;
    }
}
