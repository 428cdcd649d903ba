/*
 * Reconciles a session's looped pulse player with the current owner pulse while holding
 * session.gate. The owner passed in counts only if it is still active and pulses are enabled. A
 * running loop survives only when its platformId matches that owner's and its until time lies
 * after now and no later than the owner's end. Otherwise the loop is released and its state reset.
 * With an owner and no loop, a new FeedbackPulsePlayer starts if the remaining time fits, and
 * until records how long the loop runs.
 */
package app.discovery

import android.os.SystemClock
import app.discovery.ProxyRecordingUtils.bandToSampleOffset

internal class ScheduleFeedbackCoroutine(
    private val feedback: FeedbackController,
    private val session: FeedbackSession,
    private val owner: FeedbackPulse?,
) {
    suspend fun run() {
        val permit = session.gate
        permit.lock()
        try {
            val now = SystemClock.elapsedRealtime()
            val owner = if (
                this.owner != null &&
                FeedbackController.isPulseActive(feedback, session, this.owner) &&
                session.pulsesEnabled
            ) {
                this.owner
            } else {
                null
            }
            val active = session.session
            val until = session.until
            if (active != null) {
                // Keep the running loop only while it still matches the owner's band and window.
                val live =
                    owner != null &&
                        session.platformId == owner.platformId &&
                        until.get() > now &&
                        until.get() <= owner.endTimeMs
                if (!live) {
                    session.session!!.release()
                    check(session.session!!.released)
                    session.session = null
                    session.platformId = null
                    until.set(0L)
                }
            }
            if (owner != null) {
                val platformId = owner.platformId
                val endTimeMs = owner.endTimeMs
                if (session.session == null) {
                    val sampleCount = bandToSampleOffset(platformId)
                    // Measured from a fresh clock read rather than now. For example, sampleCount
                    // 4410 requires (remaining - 1) * 44100 >= 4,410,000, so remaining must be at
                    // least 101 ms.
                    val remaining = endTimeMs - SystemClock.elapsedRealtime()
                    // Start a loop only if the remaining time holds the samples at 44.1 kHz.
                    if (remaining > 1L && (remaining - 1L) * 44100 >= sampleCount * 1000L) {
                        val loop = FeedbackPulsePlayer(0)
                        session.session = loop
                        loop.startLooped(platformId, endTimeMs) { feedback.onPulse(session, owner) }
                        session.platformId = platformId
                        until.set(loop.pulseUntil)
                    } else {
                        // Too little time for a loop, so until just records the owner's end time.
                        until.set(endTimeMs)
                    }
                }
            }
        } finally {
            permit.unlock()
        }
    }
}
