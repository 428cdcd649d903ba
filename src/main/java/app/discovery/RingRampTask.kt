package app.discovery

import android.os.SystemClock

/**
 * Fades the ring tone in on the main handler: each run raises the volume by the time since the
 * tone started and posts itself again until a full second has passed. It stops as soon as the ring
 * is no longer the plugin's current, active ring, or once the 120 s tone is over.
 */
class RingRampTask(
    private val owner: FindingPlugin,
    private val session: ActionRecord,
    private val startedAt: Long,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : Runnable {
    override fun run() {
        if (owner.ring !== session || !session.active.get()) return
        if (SystemClock.elapsedRealtime() - startedAt >= 120_000L) return
        if (!session.queue.updateVolume(PulseGuard(session))) owner.handler.postDelayed(this, 50L)
    }
}
