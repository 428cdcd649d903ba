/*
 * Holds the state of one peer session: the record, limiter, two nonce arrays, role and token fixed
 * at construction, plus mutable flags, a participant, a timeout task, a closing coroutine slot and
 * a sequence number. The accessors give these fields the names their callers read them by, and
 * several names alias the same field, so a write through one name is seen through every alias.
 */
package app.discovery;

import app.playback.dispatch.BackgroundTask;

import kotlin.jvm.internal.Intrinsics;

public final class PeerSession {
    public final PeerRecord record;
    public final RateLimiter config;

    public final byte[] localNonce;
    public final byte[] remoteNonce;
    public final NetworkRole role;
    public final String token;
    public boolean started;
    public Boolean cachedAvailable;
    public boolean connected;
    public boolean acknowledged;
    public boolean closed;
    public AudioMonitorController participant;

    public BackgroundTask task;
    public concurrency.CoroutineSlot request;

    public int sequence;

    public PeerSession(final PeerRecord record, final RateLimiter config, final byte[] localNonce, final byte[] remoteNonce, final NetworkRole role, final String token) {
        this.record = record;
        this.config = config;
        this.localNonce = localNonce;
        this.remoteNonce = remoteNonce;
        this.role = role;
        this.token = token;
        // The sequence starts at -1, before any value is set through setGen.
        this.sequence = -1;
    }

    /**
     * Throws UninitializedPropertyAccessException until a participant is assigned.
     */
    public final AudioMonitorController getParticipant() {
        final AudioMonitorController participant = this.participant;
        if (participant == null) {
            Intrinsics.throwUninitializedPropertyAccessException("participant");
            throw null;
        }
        return participant;
    }

    // The names under which the UWB handler and its coroutines read this session.
    public final PeerRecord getBinding() { return record; }
    public final RateLimiter getLimiter() { return config; }
    /**
     * The stored arrays themselves are returned, so changing a returned array changes the
     * session's nonce.
     */
    public final byte[] getSessionKey() { return localNonce; }
    public final byte[] getPeerAddress() { return remoteNonce; }
    public final NetworkRole getFrameSize() { return role; }
    /**
     * getPreciseBody and getSessionId both return the same token.
     */
    public final String getPreciseBody() { return token; }
    /**
     * getAvailable and getEnabled share cachedAvailable, which starts null.
     */
    public final Boolean getAvailable() { return cachedAvailable; }
    public final void setAvailable(Boolean available) { cachedAvailable = available; }
    public final BackgroundTask getTimeout() { return task; }
    public final void setTimeout(BackgroundTask timeout) { task = timeout; }
    public final concurrency.CoroutineSlot getCloser() { return request; }
    public final void setCloser(concurrency.CoroutineSlot closer) { request = closer; }
    /** Set once the precise-location binding of a target session has been set up. */
    public final boolean getBound() { return acknowledged; }
    /**
     * setBound and setPrepared both write acknowledged, so the bound and prepared states can never
     * differ.
     */
    public final void setBound(boolean bound) { acknowledged = bound; }
    public final int getGen() { return sequence; }
    public final void setGen(int gen) { sequence = gen; }
    /** A target's notice text, shown while its precise-location binding is up. */
    public final String getSessionId() { return token; }
    public final boolean getPrepared() { return acknowledged; }
    public final void setPrepared(boolean prepared) { acknowledged = prepared; }
    /**
     * getCapability returns the same record as getBinding.
     */
    public final PeerRecord getCapability() { return record; }
    /** A started session holds the plugin until its release runs the stopper. */
    public final boolean getPendingRelease() { return started; }
    public final void setPendingRelease(boolean pending) { started = pending; }
    /** These sessions carry one key only. */
    public final byte[] getSubSessionKey() { return null; }
    public final Boolean getEnabled() { return cachedAvailable; }
    public final void setEnabled(Boolean enabled) { cachedAvailable = enabled; }
}
