/*
 * Validates Flutter method-channel arguments for starting and finishing recordings, and builds the
 * status maps that report a recording back over the channel. Each RecorderPlugin tracks its active
 * and last recording, and once none is active it drops itself from the shared pendingSessions set.
 * Releasing ownership must run on the main looper. Under the gate's lock it checks that the
 * original recording is released, then shuts the gate down and finishes the release on the
 * platform handler thread. Finally it freezes the status map into session, so later status queries
 * return that snapshot.
 */
package app.discovery

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.recording.RecordingHandle
import app.recording.RecordingStatus
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.util.IdentityHashMap
import java.util.concurrent.CompletableFuture

internal class RecorderPlugin(
    val messenger: BinaryMessenger,
    val context: Context,
) {
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * While true, replyUnavailable answers every call with an UNAVAILABLE error that echoes the
     * given arguments.
     */
    var unavailable = true
    var activeRecording: BleGattDevice? = null
    var lastRecording: BleGattDevice? = null
    fun replyUnavailable(result: MethodChannel.Result, arguments: Map<String, Any?>) {
        if (unavailable) result.error("UNAVAILABLE", "Original local recording unavailable", arguments)
    }

    fun unregister() {
        // Removal happens only when no recording is active, and pendingSessions is guarded by its
        // own monitor.
        if (activeRecording == null) synchronized(pendingSessions) { pendingSessions.remove(this) }
    }

    fun releaseOriginalOwnership(f: BleGattDevice, d0: RecordingStatus?) {
        check(Looper.myLooper() == Looper.getMainLooper())
        // Returns without effect if a snapshot is already frozen, or if the given status is
        // missing or does not report released.
        if (f.session != null || d0?.released != true) return
        val owner = f.reader as RecordingOwner?
        if (owner != null) {
            val gate = owner.gate
            val releaser = owner.releaser
            val shutDown = synchronized(gate) {
                // Throws, leaving every field untouched, if the gate's sink is no longer this
                // releaser or the releaser owner's recording does not report released.
                if (gate.sink !== releaser || (releaser.owner as RecordingOwner).recording?.status()?.released != true) {
                    throw IllegalStateException("Original recording remains owned")
                }
                gate.armed.set(false)
                // shutDown is true only for the call that flips alive from true to false, so this
                // method schedules finishRelease at most once per gate.
                gate.alive.compareAndSet(true, false)
            }
            if (shutDown) {
                val platform = gate.nativePlatform
                val task = Runnable { gate.finishRelease() }
                try {
                    // finishRelease runs inline when already on the platform handler thread and is
                    // posted to the host's handler otherwise. A RuntimeException from either path
                    // is swallowed, so the snapshot below is still written.
                    if (platform.isOnHandlerThread()) task.run() else (platform.handlerHost as MainHandlerHost).handler.post(task)
                } catch (_: RuntimeException) {
                }
            }
        }
        // The snapshot must be taken before writer is cleared, because buildStatusMap reads the
        // writer's live status whenever session is null.
        f.session = buildStatusMap(f)
        f.writer = null
        f.reader = null
        if (activeRecording === f) activeRecording = null
        lastRecording = f
        unregister()
    }

    fun finalizeAsStatus(d: BleGattDevice): Map<String, Any?> {
        // Freezes a terminal snapshot built from the key alone: released and failed are true,
        // bytes is 0 and there is no completion.
        d.session = (d.gattService as RecordingKey).toMap() + mapOf(
            "started" to false,
            "released" to true,
            "finalized" to false,
            "active" to false,
            "closing" to false,
            "failed" to true,
            "bytes" to 0L,
            "completion" to null,
        )
        if (activeRecording === d) activeRecording = null
        lastRecording = d
        unregister()
        return d.session as Map<String, Any?>
    }

    fun replyOnComplete(d: BleGattDevice, future: CompletableFuture<*>, result: MethodChannel.Result) {
        // The reply waits for the future whether it succeeds or fails, and the status is built on
        // the main thread at that later moment.
        future.whenComplete { _, _ -> mainHandler.post { result.success(buildStatusMap(d)) } }
    }

    companion object {
        val pendingSessions = IdentityHashMap<RecorderPlugin, Unit>()
        fun requireString(maxLength: Int, key: String, arguments: Map<String, Any?>): String {
            val value = arguments[key]
            // Missing, non-string, empty, overlong or NUL-containing values fail with
            // IllegalArgumentException.
            require(value is String && value.isNotEmpty() && value.length <= maxLength && value.indexOf('\u0000') < 0)
            return value
        }

        fun requireToken(key: String, arguments: Map<String, Any?>): String {
            val value = requireString(24, key, arguments)
            // The token must be exactly 24 characters, each a letter, digit, underscore or hyphen.
            require(Regex("^[A-Za-z0-9_-]{24}$").matches(value))
            return value
        }

        fun requireLong(key: String, arguments: Map<String, Any?>): Long {
            val value = arguments[key]
            // Only Int or Long pass, so a Double such as 5.0 is rejected even though it is whole.
            require(value is Int || value is Long)
            return (value as Number).toLong()
        }

        fun parseStartRequest(arguments: Map<String, Any?>, key: RecordingKey): CallIntent {
            // Video receiver and track ids are required only for audioVideo and are null for
            // audio.
            val audioVideo = key.recordingKind == "audioVideo"
            val bytes = requireLong("fileBudget", arguments)
            require(bytes in 1L..2_000_000_000L)
            val olt = requireLong("fileLock", arguments)
            require(olt in 0..Int.MAX_VALUE.toLong())
            val nearbyId = requireString(64, "fileAccount", arguments)
            val rogueId = requireString(64, "fileBinding", arguments)
            // Both ids must be exactly 64 lowercase hex characters.
            require(Regex("^[0-9a-f]{64}$").matches(nearbyId))
            require(Regex("^[0-9a-f]{64}$").matches(rogueId))
            val savePath = requireString(Int.MAX_VALUE, "path", arguments)
            require(savePath.startsWith("/"))
            val peerConnectionId = requireString(256, "peerConnectionId", arguments)
            val receiverId = requireString(256, "receiverId", arguments)
            val trackId = requireString(256, "trackId", arguments)
            val videoPeerConnectionId = if (audioVideo) requireString(256, "videoReceiverId", arguments) else null
            val videoTrackId = if (audioVideo) requireString(256, "videoTrackId", arguments) else null
            return CallIntent(savePath, bytes, olt.toInt(), nearbyId, rogueId, peerConnectionId, receiverId, trackId, videoPeerConnectionId, videoTrackId)
        }

        fun parseFinishRequest(arguments: Map<String, Any?>): RecordingKey {
            // Any version other than 4 is rejected.
            require(requireLong("version", arguments) == 4L)
            val attempt = requireLong("recorderId", arguments)
            require(attempt in 0..Int.MAX_VALUE.toLong())
            val broadcastTag = requireString(10, "recordingKind", arguments)
            require(broadcastTag in setOf("audio", "audioVideo"))
            return RecordingKey(
                attempt.toInt(),
                requireToken("nonetToken", arguments),
                requireToken("fileId", arguments),
                broadcastTag,
                requireToken("localMediaToken", arguments),
                requireString(256, "localMediaAccount", arguments),
                requireToken("localRecordingToken", arguments),
            )
        }

        fun buildStatusMap(d: BleGattDevice): Map<String, Any?> {
            (d.session as Map<String, Any?>?)?.let { return it }
            val writer = d.writer as RecordingHandle?
            val status = writer?.status()
            val key = d.gattService as RecordingKey
            return key.toMap() + mapOf(
                "started" to (status?.started == true),
                "released" to (status?.released == true),
                "finalized" to (status?.finalized == true),
                "active" to (status?.active == true),
                "closing" to (status?.closing == true),
                "failed" to (d.connected || status?.failure != null),
                "bytes" to (status?.bytes ?: 0L),
                "completion" to status?.completion,
            )
        }
    }

}
