/*
 * Runs a session's feedback scheduling loop as a coroutine and adapts it to the two-argument
 * function form a launch call invokes. FeedbackLoop.invoke wraps FeedbackLoopCoroutine.run in a
 * suspend lambda and starts it. Each pass takes the requested owner and runs
 * ScheduleFeedbackCoroutine on the IO dispatcher. It then either ends feedback or answers the
 * session's pending result. The loop shares the session's allowRetry, feedback flag,
 * requestedOwner and pendingResult with other code. While feedback stays on, the finally block
 * restarts or reschedules the session.
 */
package app.discovery

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The session's tone loop job, as FeedbackController.startJob launches it: a coroutine body for
 * launch that runs FeedbackLoopCoroutine.
 */
class FeedbackLoop(
    private val session: FeedbackSession,
    private val manager: FeedbackController,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : (Any?, Any?) -> Any? {
    /**
     * Starts the body on the calling thread without a dispatcher hop and returns either its result
     * or the suspended marker; completion must be a Continuation<Unit>.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, completion: Any?): Any? =
        suspend { FeedbackLoopCoroutine(manager, session).run() }
            .startCoroutineUninterceptedOrReturn(completion as Continuation<Unit>)
}

internal class FeedbackLoopCoroutine(
    private val manager: FeedbackController,
    private val session: FeedbackSession,
) {
    suspend fun run() {
        val feedback = session.feedback
        try {
            while (session.allowRetry && feedback.get()) {
                // Cleared on every pass, so the loop stops unless the catch below or other code
                // sets it again.
                session.allowRetry = false
                val owner = session.requestedOwner.get()
                try {
                    withContext(Dispatchers.IO) {
                        ScheduleFeedbackCoroutine(manager, session, owner).run()
                    }
                } catch (e: Exception) {
                    // Retry only when the owner changed while scheduling.
                    if (!feedback.get() || session.requestedOwner.get() === owner) {
                        throw e
                    }
                    session.allowRetry = true
                    continue
                }
                if (!feedback.get() || !manager.isAvailable()) {
                    manager.endFeedback(session)
                    break
                }
                val result = session.pendingResult
                // A result from an older tracker generation is neither delivered nor cleared.
                if (result != null && session.pendingGeneration == session.tracker.generation) {
                    session.pendingResult = null
                    result.success(
                        FeedbackController.buildArguments(manager, session, session.pendingStatus),
                    )
                }
            }
        } catch (e: Exception) {
            val result = session.pendingResult
            session.pendingResult = null
            result?.error("UNAVAILABLE", "Finding feedback unavailable", null)
            manager.endFeedback(session)
        } finally {
            session.request = null
            if (feedback.get()) {
                // A retry flag still set here restarts the session before the next pulse is
                // scheduled.
                if (session.allowRetry) {
                    manager.startSession(session)
                }
                manager.scheduleNextPulse(session)
            }
        }
    }
}
