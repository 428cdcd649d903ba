/*
 * Calls M on the session's pending callback, closes the session on the IO dispatcher, then fails
 * any pending result, marks the session ready, drops it as active feedback and notifies.
 */
package app.discovery

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FeedbackController.retireFeedback(
    session: MatchedSession,
) {
    session.pendingCallback?.join()

    withContext(Dispatchers.IO) { session.close() }
    val pendingResult = session.pendingResult
    // The result is cleared before it is answered, so it is answered only once.
    session.pendingResult = null
    pendingResult?.error("UNAVAILABLE", "Finding feedback retired", null)
    session.ready = true
    if (activeFeedback === session) activeFeedback = null
    onChanged()
}

/**
 * The session's drain, as FeedbackController.begin hands it to the session's CoroutineSlot: a
 * suspend block that runs retireFeedback.
 */
class FeedbackDrain(
    private val session: FeedbackSession,
    private val manager: FeedbackController,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(completion: Any?): Any? =
        suspend { manager.retireFeedback(session) }
            .startCoroutineUninterceptedOrReturn(completion as Continuation<Unit>)
}
