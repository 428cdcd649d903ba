/*
 * Tears down a UWB session. It restarts a still-running participant under a new state number,
 * zero-fills the key bytes, clears the channel lease this session owns and releases its gate slot.
 */
package app.discovery

internal suspend fun cleanupUwbSession(
    current: SessionState,
    sessions: UwbChannelHandler,
) {
    if (!current.participant.stopped) {
        // Keeps the increment below from overflowing Int.
        check(current.state < Int.MAX_VALUE)
        val old = current.participant
        val nextState = ++current.state
        old.close()
        old.flow.openSession(nextState).join()
        check(current.participant.stopped)
    }
    if (!current.session.isSeeker) {
        sessions.worker.retryMigration(current.session)
    }
    // Wipe key material before releasing the session.
    current.serviceId.fill(0)
    current.matchFilter?.fill(0)
    val channelSession = sessions.rangingSession
    val channelLease = current.session
    val lease = channelSession.lease?.takeIf {
        it.owner.isSameAs(channelLease)
    }
    // Throws if the lease is missing or belongs to another session; it must also already be
    // consumed.
    checkNotNull(lease) { "Foreign UWB owner" }
    check(lease.consumed)
    channelSession.lease = null
    if (sessions.activeSession === current) sessions.activeSession = null
    if (current.subscribed) {
        sessions.gate.release()
        // Cleared so a repeated cleanup cannot release the gate twice.
        current.subscribed = false
    }
}
