/*
 * Retires a feedback session. It waits for any in-flight request job, stops output on the IO
 * dispatcher, fails any pending result, marks the session resumed, detaches it if it is current
 * and refreshes the manager's dispatcher.
 */
package app.discovery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RetireFeedbackCoroutine(
    private val manager: FeedbackController,
    private val session: FeedbackSession,
) {
    suspend fun run() {
        session.request?.join()
        withContext(Dispatchers.IO) {
            session.stopOutput()
        }
        val result = session.pendingResult
        session.pendingResult = null
        result?.error("UNAVAILABLE", "Finding feedback retired", null)
        session.resumed = true
        if (manager.session === session) manager.session = null
        manager.dispatcher.refresh()
    }
}
