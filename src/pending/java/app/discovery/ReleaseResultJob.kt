/*
 * Runs the service call and reports the outcome over a Flutter method channel when a result handle
 * exists. Failures become an "UNAVAILABLE" error reply instead of propagating.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel

class ReleaseResultJob(
    private val service: kotlinx.coroutines.Deferred<*>,
    private val result: MethodChannel.Result?,
    private val manager: ListenerRequest,
    private val options: RequestOptions,
) {
    suspend fun run() {
        try {
            service.await()
            result?.success(manager.versionedState("closed", options.id))
        } catch (e: Exception) {
            result?.error("UNAVAILABLE", "Finding release unconfirmed", null)
        }
    }
}
