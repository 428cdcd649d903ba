/*
 * Waits for a release signal and confirms that the session's request is closed. Only if this
 * session still owns the observer does it clear the manager's active session and then release the
 * observer. The optional reply reports a closed status built from the session's marker, or an
 * error if any step throws.
 */
package app.discovery

import app.session.RangingSession
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class UwbObserverReleaseJob(
    val releaseSignal: Deferred<*>,
    val session: RangingSession,
    val manager: UwbPermissionManager,
    val result: MethodChannel.Result?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            releaseSignal.await()
            val state = session.request as UwbRequestState
            // An open request makes check throw, so the reply becomes an error and the observer is
            // kept.
            check(state.closed)

            // Only the session that still owns the observer may release it
            if (manager.activeSession === session) {
                manager.activeSession = null
                manager.permissionObserver.release()
            }
            result?.success(UwbPermissionManager.buildStatusMap("closed", session.marker as Map<*, *>?))
        } catch (error: Exception) {
            result?.error("UNAVAILABLE", "UWB permission observer release unconfirmed", null)
        }
    }
}
