/*
 * Finishes a UWB prepare call by awaiting the handshake Deferred and checking that the peer
 * session is still active and that its config matches any expected one. It then marks the session
 * and answers with the status map, the local address, the channel and preamble. A copy of the
 * session key is added only when the capability shares it. Any exception, including a failed cast
 * or await, ends the session and answers UNAVAILABLE.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class PrepareUwbSession(
    private val request: Deferred<*>,
    private val session: PeerSession,
    private val controller: ChannelHolder,
    private val expected: FrameSize?,
    private val requestedAtMs: Long,
    private val result: MethodChannel.Result,
    private val capability: UwbCapability,
) : suspend (CoroutineScope) -> Unit {
    /**
     * As a suspend function of a CoroutineScope, an instance can be passed straight to launch.
     */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            val handshake = request.await() as HandshakeResult
            val enabled = handshake.enabled
            val owner = handshake.config
            session.enabled = enabled
            check(controller.isSessionActive(session))
            check(expected == null || owner == expected)
            session.connected = true
            // copyOf gives the reply its own array, apart from the handshake's.
            val local = handshake.localAddress.copyOf()
            val base = mapOf(
                "localAddress" to local,
                "channel" to owner.channel,
                "preamble" to owner.preamble,
                "screenDirection" to false,
                "clockAtRequestMs" to requestedAtMs,
            )
            val ready = ChannelHolder.buildStatusMap(session, "prepared") + base +
                if (capability.sharesSessionKey()) {
                    mapOf("sessionKey" to session.sessionKey.copyOf())
                } else {
                    emptyMap<String, Any>()
                }
            result.success(ready)
        } catch (_: Exception) {
            controller.endSession(session)
            result.error("UNAVAILABLE", "UWB preparation unavailable", null)
        }
    }
}
