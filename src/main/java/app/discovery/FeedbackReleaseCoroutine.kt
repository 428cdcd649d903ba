/*
 * Calls await on the release, then answers the result with the closed state, or with UNAVAILABLE
 * if await or building the reply throws.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Deferred

suspend fun FeedbackController.releaseFeedback(
    release: Deferred<*>,
    result: MethodChannel.Result?,
    session: MatchedSession,
) {
    try {
        release.await()
    } catch (_: Exception) {
        result?.error("UNAVAILABLE", "Finding feedback release unconfirmed", null)
        return
    }
    try {
        result?.success(buildArgs(session, "closed"))
    } catch (_: Exception) {
        result?.error("UNAVAILABLE", "Finding feedback release unconfirmed", null)
    }
}

/**
 * The reply to a feedback release, as FeedbackController.begin launches it: a coroutine body for
 * launch that runs releaseFeedback once the drain has run.
 */
class FeedbackReply(
    private val release: Deferred<*>,
    private val result: MethodChannel.Result?,
    private val manager: FeedbackController,
    private val session: FeedbackSession,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : (Any?, Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, completion: Any?): Any? =
        suspend { manager.releaseFeedback(release, result, session) }
            .startCoroutineUninterceptedOrReturn(completion as Continuation<Unit>)
}
