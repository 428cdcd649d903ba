/*
 * Base for a cancellable hotspot session. It owns a pending Flutter result, a single-thread
 * executor for background work, a ready latch and a list of close callbacks. A close is started by
 * addCloseListener on the main thread. The first call cancels the session, answers the pending
 * result with CANCELLED, runs the subclass release, stops the executor and starts a daemon thread.
 * Calls made while that close is in progress only queue their callback. Calls made once the
 * session is marked closed are answered at once with true. Errors are reported by posting a task
 * to the manager's handler.
 */
package app.discovery;

import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.playback.dispatch.BackgroundTask;
import app.playback.dispatch.DispatchTask;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class HotspotSessionBase {
    /**
     * Each callback receives a Boolean telling whether the close released everything.
     */
    public final ArrayList closeListeners;
    public boolean closed;
    /**
     * True while a close is in progress, so a second caller cannot repeat cancellation and
     * release.
     */
    public boolean closing;
    public final String callId;
    public final AtomicBoolean cancelled;
    public final CountDownLatch readyLatch;
    /** The ready latch under the name app.playback.dispatch.DispatchTask kind 7 reads. */
    public final CountDownLatch doneLatch;
    public final ExecutorService executor;
    public final WifiDiscoveryManager plugin;
    public MethodChannel.Result result;
    /**
     * Set by failed releases here and in the hotspot start callback, and read when the close
     * completes. It is volatile so these writes are visible across threads.
     */
    public volatile boolean releaseFailed;

    public HotspotSessionBase(WifiDiscoveryManager wifiDiscoveryManager, String callId, MethodChannel.Result result) {
        this.plugin = wifiDiscoveryManager;
        this.callId = callId;
        this.result = result;
        this.cancelled = new AtomicBoolean(false);
        this.readyLatch = new CountDownLatch(1);
        this.doneLatch = this.readyLatch;
        // One worker thread means that background work for a session runs in submission order.
        this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));
        this.closeListeners = new ArrayList();
    }

    public final void addCloseListener(Function1 callback) {
        // The flags and the listener list are plain fields, so they rely on this main-looper-only
        // rule.
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            throw new IllegalStateException("Check failed.");
        }
        // Already closed: the callback is answered with true at once and is not stored.
        if (this.closed) {
            callback.invoke(Boolean.TRUE);
            return;
        }
        this.closeListeners.add(callback);
        if (this.closing) {
            return;
        }
        this.closing = true;
        this.cancelled.set(true);
        MethodChannel.Result result = this.result;
        this.result = null;
        // No error is sent once the manager has stopped, but the result is still cleared so that
        // nothing answers it later.
        if (!this.plugin.stopped && result != null) {
            result.error("CANCELLED", "Local Wi-Fi cancelled", null);
        }
        this.releaseFailed = false;
        // A throwing release is recorded rather than propagated, so the executor is still shut
        // down and the close thread still starts.
        try {
            release();
        } catch (Exception e) {
            this.releaseFailed = true;
        }
        this.executor.shutdownNow();
        Thread thread = new Thread(new DispatchTask(8, this), "nonet-hotspot-close");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The base version returns true at once without waiting on any latch.
     */
    public boolean awaitReady(long timeout) {
        return true;
    }

    public abstract void release();

    /** reportError under the name app.playback.dispatch.DispatchTask kind 7 calls. */
    public final void fail(String code) {
        reportError(code);
    }

    public final void reportError(String code) {
        this.plugin.handler.post(new BackgroundTask(18, this, code));
    }
}
