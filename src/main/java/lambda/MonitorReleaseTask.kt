package lambda

import app.discovery.AudioMonitorController
import concurrency.CoroutineSlot
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The release of a UWB participant (AudioMonitorController), run through its flowHolder runner:
 * the controller closes, its handshake and shared flows are awaited (their failures dropped), its
 * ranging job is shut down and its own release awaited, the retry executor is drained, and the
 * buffers are zeroed before the controller is marked released. kind tells the call sites apart;
 * the controller builds kind 3.
 */
class MonitorReleaseTask(
    private val controller: AudioMonitorController,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val session = controller
        session.close()
        // A failure of either pending flow does not stop the release.
        try {
            session.flow?.await()
        } catch (e: Exception) {
        }
        try {
            session.sharedFlow?.await()
        } catch (e: Exception) {
        }
        val job = session.job
        // No job goes straight to the executor drain. close() has already shut the job down, but its
        // release (stopping the ranging and waiting for the stop) still runs here.
        if (job != null) {
            val count = session.state
            // The counter is bumped before the request, so each release asks a fresh attempt.
            check(count < Int.MAX_VALUE)
            val next = count + 1
            session.state = next
            job.load()
            (job.inFlight as CoroutineSlot).c(next).await()
            check(job.settled)
        }
        session.eventSource.run()
        session.openParams?.fill(0)
        session.userObject?.fill(0)
        // Fields are cleared only after both buffers were zero-filled; paused marks the release.
        session.openParams = null
        session.userObject = null
        session.paused = true
        return Unit
    }
}
