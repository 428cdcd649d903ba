/*
 * Turns a finished UWB preparation into the Dart response. It checks that the session is still
 * active and on the expected channel, marks it started, and returns the local address, channel,
 * preamble and request time. Any failure, including a result of the wrong type, ends the session
 * and reports UNAVAILABLE.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Deferred

internal suspend fun prepareUwbSession(
    session: Deferred<*>,
    current: SessionState,
    sessions: UwbChannelHandler,
    expectedChannel: UwbChannelId?,
    requestedAtMs: Long,
    result: MethodChannel.Result,
    link: PeerRecord,
) {
    try {
        val prepared = session.await() as UwbPrepared
        current.ready = prepared.supportsScreenDirection
        check(sessions.isSessionActive(current))
        expectedChannel?.let { check(prepared.channelId == it) }
        current.started = true
        val uwbInfo = mapOf(
            "localAddress" to prepared.address.copyOf(),
            "channel" to prepared.channelId.channel,
            "preamble" to prepared.channelId.preamble,
            "screenDirection" to false,
            "clockAtRequestMs" to requestedAtMs,
        )
        val response = UwbChannelHandler.buildSessionMap(current, "prepared") +
            uwbInfo +
            (if (link.isSeeker) mapOf("sessionKey" to current.serviceId.copyOf()) else emptyMap())
        result.success(response)
    } catch (_: Exception) {
        sessions.notifyEnded(current)
        result.error("UNAVAILABLE", "UWB preparation unavailable", null)
    }
}
