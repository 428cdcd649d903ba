/*
 * Main-thread step that ends an AwareWriteTask. It removes the task from the connection's
 * listeners and answers its Flutter result.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

public final class AwareWriteCleanup implements Runnable {
    public final AwareConnection owner;
    public final AwareWriteTask result;
    public final boolean success;

    public AwareWriteCleanup(AwareConnection owner, AwareWriteTask result, boolean success) {
        this.owner = owner;
        this.result = result;
        this.success = success;
    }

    @Override public void run() {
        MethodChannel.Result callback = this.result.callback;
        // Removed before answering so the connection no longer tracks this write, whatever the
        // outcome.
        this.owner.listeners.remove(this.result);
        // A write that succeeded is still reported as CLOSED if the connection closed before this
        // ran.
        if (success && !this.owner.closed.get()) {
            callback.success((Object) null);
        } else {
            callback.error("CLOSED", "Aware write unavailable", null);
        }
    }
}
