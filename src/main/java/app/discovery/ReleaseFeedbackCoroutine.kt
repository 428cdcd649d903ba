/*
 * Waits for the given completion and then answers the Dart result with the "closed" arguments. Any
 * exception becomes an UNAVAILABLE error instead, and a null result means no reply is sent.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Deferred

internal class ReleaseFeedbackCoroutine(
    private val completion: Deferred<*>,
    private val result: MethodChannel.Result?,
    private val manager: FeedbackController,
    private val session: FeedbackSession,
) {
    suspend fun run() {
        try {
            completion.await()
            result?.success(FeedbackController.buildArguments(manager, session, "closed"))
        } catch (e: Exception) {
            result?.error("UNAVAILABLE", "Finding feedback release unconfirmed", null)
        }
    }
}
