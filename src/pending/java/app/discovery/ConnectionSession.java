/*
 * Holds one connection's collaborators and tracks whether the connection may still be used.
 * isReady gates every use: the session must be neither closed nor stopped, the connector must be
 * waiting, the provider must return true and the transport must be usable. The first time any of
 * these fails, isReady closes the session. getSession starts and caches a single deferred in scope
 * once the session is ready. close is one-way: it blocks the connector, marks the transport failed
 * and schedules a write of the tracked resource.
 */
package app.discovery;

import app.sync.SyncWorker;

public final class ConnectionSession {
    public final kotlinx.coroutines.CoroutineScope scope;

    public final UwbSession transport;

    public final RateLimiter connector;

    public final DispatchTask3 provider;

    public final AwareConnection adapter;

    public final ComplexChannelListener bond;

    public final BooleanRequest pairing;

    public final g0.p_2 flow;

    public kotlinx.coroutines.Deferred session;

    public kotlinx.coroutines.Deferred pendingSession;

    public StateSnapshotTracker resource;

    public byte[] readBuffer;

    public byte[] writeBuffer;

    public int retryCount;

    public boolean stopped;

    public boolean closed;
    public ConnectionSession(kotlinx.coroutines.CoroutineScope scope, UwbSession transport, RateLimiter connector, DispatchTask3 provider, AwareConnection adapter, ComplexChannelListener bond, BooleanRequest pairing) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(scope, "scope");
        this.scope = scope;
        this.transport = transport;
        this.connector = connector;
        this.provider = provider;
        this.adapter = adapter;
        this.bond = bond;
        this.pairing = pairing;
        this.retryCount = -1;
        // The flow is built in the constructor with this session handed to a SyncWorker, so it
        // exists before any other method runs.
        this.flow = new g0.p_2(scope, new SyncWorker(this, null, 3));
    }

    public final boolean isReady() {
        boolean booleanValue;
        if (!this.closed && !this.stopped) {
            try {
                if (this.connector.isWaiting() && ((Boolean) this.provider.b()).booleanValue() && this.transport.isUsable()) {
                    booleanValue = true;
                } else {
                    booleanValue = false;
                }
            } catch (Exception unused) {
                booleanValue = false;
            }
            if (!booleanValue) {
                close();
            }
            return booleanValue;
        }
        // A closed or stopped session reports false without running the checks or calling close
        // again.
        return false;
    }

    public final kotlinx.coroutines.Deferred getSession() {
        // Throws IllegalStateException when not ready. Since isReady closes on failure, a failed
        // call here also leaves the session closed.
        if (!isReady()) {
            throw new IllegalStateException("Check failed.");
        }
        kotlinx.coroutines.Deferred existing = this.session;
        // Later calls return this same deferred, even after it has completed; only the first ready
        // call creates one.
        if (existing != null) {
            return existing;
        }
        kotlinx.coroutines.CoroutineStart start = kotlinx.coroutines.CoroutineStart.DEFAULT;
        TimingParams timingParams = new TimingParams(this, null, 0);
        kotlinx.coroutines.Deferred deferred = kotlinx.coroutines.BuildersKt.async(this.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, start, timingParams);
        this.session = deferred;
        deferred.start();
        return deferred;
    }

    public final void close() {
        if (this.closed) {
            return;
        }
        // Set first, so a reentrant close returns at once and later isReady calls short-circuit to
        // false.
        this.closed = true;
        this.connector.block();
        this.transport.failed = true;
        StateSnapshotTracker stateSnapshotTracker = this.resource;
        if (stateSnapshotTracker != null) {
            stateSnapshotTracker.scheduleWrite();
        }
    }
}
