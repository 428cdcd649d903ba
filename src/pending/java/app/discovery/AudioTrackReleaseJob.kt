/*
 * Runs one of three actions on the session's timeoutTask while holding session.signal, chosen by
 * variant: 0 releases the audio output, 1 enables DND only when the session is closed, and any
 * other value announces a timeout.
 */
package app.discovery

import android.media.AudioTrack
import kotlinx.coroutines.sync.withLock

internal class AudioTrackReleaseJob(
    private val variant: Int,
    private val owner: ConnectionSession,
) {
    private val session = owner
    suspend fun run() = session.signal.withLock {
        when (variant) {
            0 -> {
                val player = session.timeoutTask
                // The released flag makes repeat runs do nothing. stop() is skipped when the track
                // is already stopped, then the track is released and output is cleared.
                if (!player.released) {
                    val output = player.output
                    if (output != null) {
                        val audioTrack = output.audioTrack
                        if (audioTrack.playState != AudioTrack.PLAYSTATE_STOPPED) {
                            audioTrack.stop()
                        }
                        audioTrack.release()
                        player.output = null
                    }
                    player.released = true
                }
            }
            1 -> {
                if (session.closed.get()) {
                    session.timeoutTask.toggleDnd(app.discovery.ReadyStateSupplier(enable = true))
                } else false
            }
            else -> {
                session.timeoutTask.announceTimeout(
                    createDelegate = app.discovery.ReadyStateSupplier(),
                )
            }
        }
    }
}
