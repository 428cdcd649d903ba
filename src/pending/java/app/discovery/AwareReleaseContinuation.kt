/*
 * Waits for the Aware session release and reports a closed navigation event. If the release fails,
 * the capture is discarded with stop requested and UNAVAILABLE is reported.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Deferred

internal suspend fun releaseAwareSession(
    session: Deferred<*>,
    result: MethodChannel.Result?,
    navigation: NavigationController,
    navigationSession: NavigationSession,
) {
    try {
        session.await()
        result?.success(NavigationController.buildEvent(navigationSession, "closed"))
    } catch (_: Exception) {
        navigation.discardCapture(navigationSession, stopRequested = true)
        result?.error("UNAVAILABLE", "Finding navigation release unconfirmed", null)
    }
}
