package app.discovery

import io.flutter.plugin.common.MethodChannel

/** Awaits [pending], then reports the finding as closed; any failure reports it
 * as unconfirmed instead. */
internal class ReleaseFindingJob(
    private val store: FindingPlugin,
    private val result: MethodChannel.Result?,
    private val pending: kotlinx.coroutines.Deferred<*>,
    private val key: PermissionRequest,
) {
    suspend fun run() {
        try {
            pending.await()
            // A null result means no caller is waiting; the release is still awaited, but both
            // outcomes are dropped.
            result?.success(FindingPlugin.withVersion("closed", key.arguments))
        } catch (e: Exception) {
            result?.error("UNAVAILABLE", "Finding release unconfirmed", null)
        }
    }
}
