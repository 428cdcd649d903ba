/*
 * Releases the owner's finding journal and reports the outcome over a Flutter method channel. An
 * in-flight journal job on the owner is reused, otherwise a new async release job is stored there,
 * so concurrent callers await the same work. After release, any recorded claim is verified and
 * cleared before replying "closed".
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.async

class JournalReleaseJob(
    private val owner: FindingPlugin,
    private val arguments: Map<String, Any?>,
    private val result: MethodChannel.Result,
) {
    suspend fun run() {
        try {
            (owner.journalJob ?: owner.scope.async {
                owner.releaseJournal()
            }.also {
                owner.journalJob = it
                it.start()
            }).await()
        } catch (e: Exception) {
            result.error("UNAVAILABLE", "Finding journal release unconfirmed", null)
            return
        }
        try {
            val claimed = owner.claimedArgs
            if (claimed != null) {
                // Throws if another instance is active or the claimed arguments differ, which
                // turns the reply into the error below.
                check(FindingPlugin.activeInstance === owner && claimed == arguments)
                owner.claimedArgs = null
                FindingPlugin.activeInstance = null
            }
            result.success(
                FindingPlugin.withVersion(
                    "closed",
                    arguments,
                ),
            )
        } catch (e: Exception) {
            result.error("UNAVAILABLE", "Finding journal release unconfirmed", null)
        }
    }
}
