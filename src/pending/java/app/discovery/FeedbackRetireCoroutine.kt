/*
 * Calls M on the session's pending callback, closes the session on the IO dispatcher, then fails
 * any pending result, marks the session ready, drops it as active feedback and notifies.
 */
package app.discovery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FeedbackController.retireFeedback(
    session: MatchedSession,
) {
    session.pendingCallback?.M()

    withContext(Dispatchers.IO) { session.close() }
    val pendingResult = session.pendingResult
    // The result is cleared before it is answered, so it is answered only once.
    session.pendingResult = null
    pendingResult?.error("UNAVAILABLE", "Finding feedback retired", null)
    session.ready = true
    if (activeFeedback === session) activeFeedback = null
    onChanged()
}
