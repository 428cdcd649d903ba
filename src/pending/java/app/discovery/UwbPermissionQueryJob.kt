/*
 * Waits for the permission answer and replies with a requested status map. Its granted entry is
 * true only if the permission was granted and the session's request is started, active and still
 * probes as alive. This session must also still be the active one, user activation must still hold
 * for the extras, and the host's activity binding must be the session's own. An exception while
 * waiting or building the status becomes an error reply.
 */
package app.discovery

import app.session.RangingSession
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

class UwbPermissionQueryJob(
    val permissionGranted: Deferred<Boolean>,
    val result: MethodChannel.Result,
    val manager: UwbPermissionManager,
    val extras: Map<*, *>,
    val session: RangingSession,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val granted = permissionGranted.await()
            val status = UwbPermissionManager.buildStatusMap("requested", extras)
            var permissionConfirmed = true
            if (granted) {
                val state = session.request as UwbRequestState
                val observerAlive: Boolean
                if (state.started && state.active) {
                    // The observer only counts as alive while probing still succeeds
                    observerAlive = try {
                        // The probe runs before and after evaluate, and a false at any step or any
                        // exception counts as dead, which then marks the state failed.
                        state.probe() && state.config.evaluate() && state.probe()
                    } catch (error: Exception) {
                        false
                    }
                    if (!observerAlive) {
                        state.failed = true
                    }
                } else {
                    // A request that has not started or is no longer active counts as dead, but
                    // failed is not set for it.
                    observerAlive = false
                }
                // Verify that the session and the foreground activity are still the same ones
                if (!observerAlive ||
                    manager.activeSession !== session ||
                    !manager.permission.requireUserActivation(extras) ||
                    manager.plugin.host.activityBinding !== session.context as ActivityPluginBinding?
                ) {
                    permissionConfirmed = false
                }
            } else {
                permissionConfirmed = false
            }

            // Map plus returns a new map, so a granted entry already present in the status is
            // replaced by this one.
            result.success(status + mapOf("granted" to permissionConfirmed))
        } catch (error: Exception) {
            result.error("UNAVAILABLE", "UWB permission unavailable", null)
        }
    }
}
