/*
 * Waits for the UWB start job, then answers with the started session map plus the request time.
 * Any failure, including the session no longer being active, ends the session and answers
 * UNAVAILABLE.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Job

internal suspend fun startUwbSession(
    session: Job,
    sessions: UwbChannelHandler,
    current: SessionState,
    result: MethodChannel.Result,
    requestedAtMs: Long,
) {
    try {
        session.join()
        check(sessions.isSessionActive(current))
        result.success(
            UwbChannelHandler.buildSessionMap(current, "started") +
                mapOf("clockAtRequestMs" to requestedAtMs),
        )
    } catch (_: Exception) {
        sessions.notifyEnded(current)
        result.error("UNAVAILABLE", "UWB unavailable", null)
    }
}
