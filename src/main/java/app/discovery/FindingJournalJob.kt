package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Deferred

/** Awaits [pending], then reports the observation; any failure reports the
 * journal as unconfirmed. */
internal class FindingJournalJob(
    private val pending: Deferred<*>,
    private val result: MethodChannel.Result,
    private val store: FindingPlugin,
    private val observationKey: Map<String, Any?>,
) {
    suspend fun run() {
        try {
            // Success is reported only after pending completes; any exception while waiting
            // reports unconfirmed instead.
            pending.await()
            result.success(FindingPlugin.withVersion("observed", observationKey))
        } catch (e: Exception) {
            result.error("UNAVAILABLE", "Finding journal unconfirmed", null)
        }
    }
}
