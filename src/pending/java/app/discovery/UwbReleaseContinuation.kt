/*
 * Waits for the UWB session release and answers with the closed session map. If the release fails,
 * it answers UNAVAILABLE; a null result gets no answer.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Deferred

internal suspend fun releaseUwbSession(
    session: Deferred<*>,
    result: MethodChannel.Result?,
    sessions: UwbChannelHandler,
    current: SessionState,
) {
    try {
        session.await()
        result?.success(UwbChannelHandler.buildSessionMap(current, "closed"))
    } catch (_: Exception) {
        result?.error("UNAVAILABLE", "UWB release unconfirmed", null)
    }
}
