/*
 * Repeats a session lookup on the IO dispatcher and answers the session's pending result once its
 * timestamp matches the owner's revision. On exit it clears the pending callback and, while the
 * session stays active, reschedules.
 */
package app.discovery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Retries the lookup when it fails after the pulse was replaced; any other failure is reported to the pending caller.
private suspend fun McScanner.ResultDeliveryLambda(m: MediaSession, n: FeedbackController) {
    try {
        while (m.closed && m.active.get()) {
            m.closed = false
            val pulse = m.lastError.get()
            try {
                withContext(Dispatchers.IO) {
                    DiscoveryController.BeaconScheduleCoroutine(m, pulse, n)
                }
            } catch (exception: Exception) {
                // The exception is rethrown unless the session is still active and lastError was
                // replaced by a new object during the call; in that case closed is set to force
                // another pass.
                if (!m.active.get() || m.lastError.get() === pulse) throw exception
                m.closed = true
                continue
            }
            if (!m.active.get() || !n.isEligible()) {
                n.endFeedback(m)
                break
            }
            val result = m.pendingResult
            // A stale timestamp leaves the result pending for a later pass.
            if (result != null && m.timestamp == m.owner.revision) {
                m.pendingResult = null
                result.success(FeedbackController.buildArgs(n, m, m.status))
            }
        }
    } catch (exception: Exception) {
        val result = m.pendingResult
        m.pendingResult = null
        result?.error("UNAVAILABLE", "Finding feedback unavailable", null)
        n.endFeedback(m)
    } finally {
        m.pendingCallback = null
        if (m.active.get()) {
            if (m.closed) n.startJob(m)
            n.scheduleNext(m)
        }
    }
}
