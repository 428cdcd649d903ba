/*
 * Calls z on the release, then answers the result with the closed state, or with UNAVAILABLE if z
 * or building the reply throws.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel

suspend fun FeedbackController.releaseFeedback(
    release: A5.D_2,
    result: MethodChannel.Result?,
    session: MatchedSession,
) {
    try {
        release.z()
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
