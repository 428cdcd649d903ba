/*
 * Serializes feedback-player operations under the owner's monitor mutex. release can be called
 * more than once: it stops and frees the track once, then marks the controller released. startRing
 * returns false without starting when ringFinding is off.
 */
package app.discovery

import android.media.AudioTrack
import kotlinx.coroutines.sync.withLock

class AudioReleaseJob(val owner: RecordingSession) {
    suspend fun release() {
        owner.monitor.withLock {
            val controller = owner.feedbackController
            if (!controller.released) {
                val player = controller.player
                if (player != null) {
                    val track: AudioTrack = player.track
                    if (track.playState != AudioTrack.PLAYSTATE_STOPPED) {
                        track.stop()
                    }
                    track.release()
                    controller.player = null
                }
                // Set even when no player exists, so later calls skip all work.
                controller.released = true
            }
        }
    }

    suspend fun startRing(): Boolean = owner.monitor.withLock {
        owner.ringFinding.get() && owner.feedbackController.start(PlaybackAction(owner, 1))
    }

    suspend fun stopRing() {
        owner.monitor.withLock {
            owner.feedbackController.stop(PlaybackAction(owner, 2))
        }
    }
}
