package lambda

import app.discovery.ChecksumSet
import app.discovery.PlaylistRangingSession
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The release of a UWB ranging job (ChecksumSet's ranging role), run through its inFlight runner:
 * the job shuts down, then its ranging session stops ranging and is released. kind tells the
 * call sites apart; the ranging job builds kind 1.
 */
class ChecksumSetTask(
    private val job: ChecksumSet,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        job.shutdown()
        (job.owner as PlaylistRangingSession).stopAndRelease()
        return Unit
    }
}
