/*
 * Writes one frame to an Aware connection's channel on a background thread. A failure on an open
 * connection fails the whole connection. finish() guarantees that exactly one AwareWriteCleanup is
 * posted to answer the Flutter result.
 */
package app.discovery;

import adapter.MultiTaskWorker;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AwareWriteTask implements Runnable {
    public final AwareConnection owner;
    public final byte[] payload;
    public final MethodChannel.Result callback;
    /**
     * Flips once; makes sure a second call to finish, from any thread, cannot post a second reply.
     */
    public final AtomicBoolean done = new AtomicBoolean(false);

    public AwareWriteTask(AwareConnection connection, byte[] frame, MethodChannel.Result result) {
        this.owner = connection;
        this.payload = frame;
        this.callback = result;
    }

    @Override public void run() {
        try {
            // Closed or not-yet-connected states are turned into exceptions so they share the
            // failure path below.
            if (owner.closed.get()) throw new IOException("Aware closed");
            MultiTaskWorker channel = owner.channel;
            if (channel == null) throw new IOException("Aware not connected");
            channel.writeFrame(payload);
            finish(true);
        } catch (Exception e) {
            // The reply is posted before fail runs, so the caller gets an answer even if the
            // connection fails.
            finish(false);
            if (!owner.closed.get()) owner.fail("CONNECTION");
        }
    }

    public void finish(boolean success) {
        if (!done.compareAndSet(false, true)) return;
        // Reports the result at most once, on the main thread.
        owner.plugin.mainHandler.post(new AwareWriteCleanup(owner, this, success));
    }
}
