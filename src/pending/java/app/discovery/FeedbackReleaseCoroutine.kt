/*
 * Calls await on the release, then answers the result with the closed state, or with UNAVAILABLE
 * if await or building the reply throws.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Deferred

suspend fun FeedbackController.releaseFeedback(
    release: Deferred<*>,
    result: MethodChannel.Result?,
    session: MatchedSession,
) {
    try {
        release.await()
    } catch (_: Exception) {
        result?.error("UNAVAILABLE", "Finding feedback release unconfirmed", null)
        return
    }
    try {
        result?.success(buildArgs(session, "closed"))
    } catch (_: Exception) {
        result?.error("UNAVAILABLE", "Finding feedback release unconfirmed", null)
    }
}
