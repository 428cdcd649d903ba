/*
 * Waits for barrier, then replies with FindingPlugin.withVersion("closed", parameters). A failed
 * wait or a failed success call replies UNAVAILABLE instead, and a null result gets no reply.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Deferred

suspend fun releaseContinuation(
    barrier: Deferred<*>,
    result: MethodChannel.Result?,
    parameters: Map<String, Any?>,
) {
    try {
        barrier.await()
    } catch (ex: Exception) {
        result?.error("UNAVAILABLE", "Finding release unconfirmed", null)
        return
    }
    try {
        result?.success(FindingPlugin.withVersion("closed", parameters))
    } catch (failure: Exception) {
        result?.error("UNAVAILABLE", "Finding release unconfirmed", null)
    }
}
