/*
 * Unless the capability shares its session key, this starts ranging for the session's non-null id.
 * It then checks that the session and the radio binding are both active, marks the session
 * prepared, and checks again.
 */
package app.discovery

class SessionSetupJob(
    private val capability: UwbCapability,
    private val controller: ChannelHolder,
    private val session: PeerSession,
) {
    suspend fun run() {
        val client = controller.radio
        if (capability.sharesSessionKey()) return
        client.startRangingSession(capability, checkNotNull(session.sessionId), RequestTask(controller, session, 4))
        check(controller.isSessionActive(session))
        check(client.isBindingActive(capability))
        session.prepared = true
        check(controller.isSessionActive(session))
    }
}
