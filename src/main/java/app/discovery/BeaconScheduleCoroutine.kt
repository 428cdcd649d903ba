/*
 * Under the session latch, reconciles the session's looping pulse player with the requested pulse.
 * An incompatible player is released and its band and deadline reset. A new player starts only
 * when enough time remains for one tone.
 */
package app.discovery

import android.os.SystemClock
import kotlinx.coroutines.sync.withLock

suspend fun FeedbackController.scheduleBeacon(
    session: MatchedSession,
    pulseState: FeedbackPulse?,
) {
    session.latch.withLock {
        val now = SystemClock.elapsedRealtime()
        val desired = pulseState?.takeIf { state ->
            matchesPulse(session, state) && session.autoPlay
        }
        // Compatible means the same band, plus a current deadline that is still in the future and
        // not later than the desired one.
        val compatible = desired != null &&
            session.errorCode == desired.band &&
            session.pulseUntil.get() > now &&
            session.pulseUntil.get() <= desired.until
        if (session.pulsePlayer != null && !compatible) {
            session.pulsePlayer!!.release()
            // check throws if release did not mark the player released, and the session then keeps
            // it.
            check(session.pulsePlayer!!.released)
            session.pulsePlayer = null
            session.errorCode = null
            session.pulseUntil.set(0L)
        }
        if (desired != null) {
            val until = desired.until
            val band = desired.band
            if (session.pulsePlayer == null) {
                val frames = ProxyRecordingUtils.bandToSampleOffset(band)
                val remaining = until - SystemClock.elapsedRealtime()
                // A player starts only if the time left, less one millisecond, holds the tone at 44.1 kHz.
                if (remaining > 1L && (remaining - 1L) * 44100 >= frames * 1000L) {
                    val player = FeedbackPulsePlayer(0)
                    session.pulsePlayer = player
                    player.startLooped(band, until) { onPulseEnded(session, desired) }
                    session.errorCode = band
                    // The player's own deadline is stored, which may differ from the requested
                    // until.
                    session.pulseUntil.set(player.pulseUntil)
                } else {
                    // When the time is too short, only the deadline is recorded, with no player
                    // and no band.
                    session.pulseUntil.set(until)
                }
            }
        }
    }
}
