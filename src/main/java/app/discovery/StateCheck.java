/*
 * Returns whether a media claim captured earlier is still current: the attach count must still
 * equal the captured generation, a channel must exist, and the plugin's owner must be the same
 * peer instance, holding the token's claim with the expected recording kind. With requireMonitor
 * the claim must also be ready, notifications enabled, and the peer either in monitor mode or the
 * activity resumed.
 */
package app.discovery;

import app.plugin.core.ComponentHolder;

import kotlin.jvm.functions.Function0;

public final class StateCheck implements Function0<Object> {
    public final LocalMediaPlugin session;
    public final int generation;
    public final MediaOwner peer;
    public final String token;
    public final RecordingKind purpose;
    public final boolean requireMonitor;

    public StateCheck(final LocalMediaPlugin session, final int generation, final MediaOwner peer, final String token, final RecordingKind purpose, final boolean requireMonitor) {
        this.session = session;
        this.generation = generation;
        this.peer = peer;
        this.token = token;
        this.purpose = purpose;
        this.requireMonitor = requireMonitor;
    }

    @Override
    public final Object invoke() {
        final LocalMediaPlugin session = this.session;
        final int attachCount = session.attachCount;
        final ComponentHolder coordinator = session.mediaCoordinator;
        boolean matches = false;

        if (attachCount == this.generation && session.channel != null) {
            final MediaOwner owner = session.owner;
            final MediaOwner peer = this.peer;
            // owner == peer compares identity, so an equal but distinct MediaOwner fails the
            // check.
            if (owner == peer && coordinator.isOwnedClaim(peer, token) && peer.recordingKind == purpose && (!requireMonitor || (coordinator.isClaimReady(peer) && session.notificationsEnabled() && (peer.mode == MediaMode.MONITOR || session.isActivityResumed())))) {
                matches = true;
            }
        }
        return matches;
    }
}
