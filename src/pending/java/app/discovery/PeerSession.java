package app.discovery;

import app.playback.dispatch.BackgroundTask;

import kotlin.jvm.internal.Intrinsics;

/**
 * Per-peer session state. The nonce arrays are stored by reference, so later writes to the
 * caller's arrays show up here.
 */
public final class PeerSession {
    public final PeerRecord record;
    public final ConnectionConfig config;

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
    public d0.q request;

    public int sequence;

    public PeerSession(final PeerRecord record, final ConnectionConfig config, final byte[] localNonce, final byte[] remoteNonce, final NetworkRole role, final String token) {
        this.record = record;
        this.config = config;
        this.localNonce = localNonce;
        this.remoteNonce = remoteNonce;
        this.role = role;
        this.token = token;
        this.sequence = -1;
    }

    /**
     * participant must be assigned before this is called. Otherwise it throws
     * UninitializedPropertyAccessException instead of returning null.
     */
    public final AudioMonitorController getParticipant() {
        final AudioMonitorController participant = this.participant;
        if (participant == null) {
            Intrinsics.throwUninitializedPropertyAccessException("participant");
            throw null;
        }
        return participant;
    }
}
