/*
 * Answers storageFreeBytes on the main thread with the bytes the app may still allocate, keeping
 * back the reserve that RadioPlugin.allocateStorage computes. Never negative.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

public final class StorageReply implements Runnable {
    public final MethodChannel.Result result;
    public final long available;
    public final long reserve;

    public StorageReply(MethodChannel.Result result, long available, long reserve) {
        this.result = result;
        this.available = available;
        this.reserve = reserve;
    }

    @Override
    public final void run() {
        this.result.success(Math.max(0L, this.available - this.reserve));
    }
}
