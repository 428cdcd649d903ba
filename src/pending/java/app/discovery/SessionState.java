/*
 * Mutable state for one session. allowRetry, verbose, the cache and the clock are fixed at
 * construction, and everything else starts from the defaults below. active, state and lastSeen are
 * atomics that can be read and updated across threads, and gate is a coroutine Mutex. The
 * remaining fields are plain and carry no synchronization of their own.
 */
package app.discovery;

import app.playback.dispatch.BackgroundTask;
import compat.PendingRequest;
import io.flutter.plugin.common.MethodChannel;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class SessionState {
    public final boolean allowRetry;
    public final PausableClock callbacks;
    public final LinkedHashMap cache;
    public final boolean verbose;

    /**
     * Starts at -1 rather than 0 before any error time is stored.
     */
    public long lastError = -1L;
    /**
     * A new session counts as active until something sets this false.
     */
    public final AtomicBoolean active = new AtomicBoolean(true);
    public final AtomicReference state = new AtomicReference(null);
    public final AtomicLong lastSeen = new AtomicLong(0);
    /**
     * Mutex(false) creates the lock unlocked, so the first coroutine to call lock gets it without
     * suspending.
     */
    public final kotlinx.coroutines.sync.Mutex gate = kotlinx.coroutines.sync.MutexKt.Mutex(false);
    /**
     * Every session begins in the "prepared" phase.
     */
    public String phase = "prepared";
    public boolean closed;
    public MethodChannel.Result pendingResult;
    public BackgroundTask pendingCall;
    public Integer sessionId;
    public PendingRequest sink;
    public long startedAt;
    public ResultCallback session;
    public boolean resumed;
    public kotlinx.coroutines.Job request;

    public SessionState(LinkedHashMap cache, boolean allowRetry, boolean verbose, PausableClock callbacks) {
        this.cache = cache;
        this.allowRetry = allowRetry;
        this.verbose = verbose;
        this.callbacks = callbacks;
    }
}
