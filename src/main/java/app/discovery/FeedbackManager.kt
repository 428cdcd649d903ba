/*
 * Validates recording requests that arrive as maps from a Flutter method channel and tracks
 * recording session status for one manager instance. The companion's require helpers turn
 * malformed input into IllegalArgumentException, and parseKey and parseRequest build RecordingKey
 * and PeerIntent from them. stateOf produces the status map sent back over the channel, and that
 * map is cached in session.service once a session ends. updateStatus and closedState end a session
 * the same way: they cache its final map, clear activeSession if it matches, record it as
 * lastSession and unregister. updateStatus must run on the main looper.
 */
package app.discovery

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.mp4.recording.MediaResult
import app.platform.MainThread
import app.playback.dispatch.DispatchTask
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import java.util.IdentityHashMap
import java.util.concurrent.CompletableFuture
import java.util.regex.Pattern

class FeedbackManager(messenger: BinaryMessenger, context: Context) {
    val context = context
    @JvmField val messenger = messenger
    val mainHandler = Handler(Looper.getMainLooper())
    var available = true
    var activeSession: RecordingSessionState? = null
    var lastSession: RecordingSessionState? = null

    companion object {
        /**
         * Keyed by identity, so distinct managers never collapse into one entry; unregister locks
         * this map while removing.
         */
        val pendingSessions = IdentityHashMap<FeedbackManager, Unit>()

        /** The registry under the name the plugin uses. */
        val activeManagers get() = pendingSessions

        /**
         * Accepts a boxed Int or Long and widens it to Long; a missing key or a value such as the
         * string "5" fails require.
         */
        fun requireLong(key: String, map: Map<*, *>): Long {
            val value = map[key]
            require(value is Int || value is Long)
            return (value as Number).toLong()
        }

        fun parseRequest(map: Map<*, *>, request: RecordingKey): PeerIntent {
            // Only the "audioVideo" kind makes the video receiver and track IDs required;
            // otherwise they are null.
            val withVideo = request.kind == "audioVideo"
            val fileBudget = requireLong("fileBudget", map)
            require(fileBudget in 1L..2000000000L)
            val fileLock = requireLong("fileLock", map)
            // Bounded to the Int range so the toInt below cannot overflow.
            require(fileLock in 0L..2147483647L)
            val fileAccount = requireString(64, "fileAccount", map)
            val fileBinding = requireString(64, "fileBinding", map)
            // Both account and binding must be exactly 64 lowercase hex characters.
            val accountPattern = Pattern.compile("^[0-9a-f]{64}$")
            if (accountPattern.matcher(fileAccount).matches()) {
                val bindingPattern = Pattern.compile("^[0-9a-f]{64}$")
                if (bindingPattern.matcher(fileBinding).matches()) {
                    // Int.MAX_VALUE leaves path limited only by non-emptiness, no NUL and the
                    // leading slash checked next.
                    val path = requireString(Int.MAX_VALUE, "path", map)
                    require(path.startsWith("/"))
                    return PeerIntent(
                        path,
                        fileBudget,
                        fileLock.toInt(),
                        fileAccount,
                        fileBinding,
                        requireString(256, "peerConnectionId", map),
                        requireString(256, "receiverId", map),
                        requireString(256, "trackId", map),
                        if (withVideo) requireString(256, "videoReceiverId", map) else null,
                        if (withVideo) requireString(256, "videoTrackId", map) else null,
                    )
                }
            }
            // Reached when either hex pattern fails, raising the same exception type that require
            // does.
            throw IllegalArgumentException("Failed requirement.")
        }

        fun parseKey(map: Map<*, *>): RecordingKey {
            // Any version other than 4 is rejected before the other fields are read.
            require(requireLong("version", map) == 4L)
            val recorderId = requireLong("recorderId", map)
            require(recorderId in 0L..2147483647L)
            val recordingKind = requireString(10, "recordingKind", map)
            require(recordingKind == "audio" || recordingKind == "audioVideo")
            return RecordingKey(
                recorderId.toInt(),
                requireToken("nonetToken", map),
                requireToken("fileId", map),
                recordingKind,
                requireToken("localMediaToken", map),
                requireString(256, "localMediaAccount", map),
                requireToken("localRecordingToken", map),
            )
        }

        fun stateOf(session: RecordingSessionState): Map<String, Any?> {
            // An ended session returns its cached final map unchanged.
            session.service?.let { return it }
            // Without a read callback every flag is false, bytes is 0 and completion is null,
            // though failed is still true when the session was aborted.
            val state = session.readCallback?.currentStatus()
            return session.key.toMap() as Map<String, Any?> + mapOf(
                "started" to (state != null && state.started),
                "released" to (state != null && state.released),
                "finalized" to (state != null && state.finalized),
                "active" to (state != null && state.active),
                "closing" to (state != null && state.closing),
                "failed" to (session.aborted || state?.error != null),
                "bytes" to (state?.bytes ?: 0L),
                "completion" to state?.completion,
            )
        }

        // Non-empty string of at most maxLength characters without NUL characters.
        fun requireString(maxLength: Int, key: String, map: Map<*, *>): String {
            val value = map[key]
            if (value is String && value.length > 0) {
                // Length counts UTF-16 units; for example, maxLength 24 accepts "a" but rejects a
                // 25-character string.
                if (value.length <= maxLength && value.indexOf('\u0000') < 0) {
                    return value
                }
            }
            throw IllegalArgumentException("Failed requirement.")
        }

        fun requireToken(key: String, map: Map<*, *>): String {
            val value = requireString(24, key, map)
            // Exactly 24 characters, each a letter, digit, underscore or hyphen.
            val pattern = Pattern.compile("^[A-Za-z0-9_-]{24}$")
            require(pattern.matcher(value).matches())
            return value
        }
    }

    fun awaitResult(
        session: RecordingSessionState,
        future: CompletableFuture<*>,
        result: MethodChannel.Result?,
    ) {
        val owner = session
        // The owner is checked on the completing thread and again on the main thread, because the
        // active session or availability can change before the posted callback runs.
        future.whenComplete { _, _ ->
            if (activeSession !== owner) return@whenComplete
            mainHandler.post {
                if (activeSession === owner && available) result?.success(stateOf(owner))
            }
        }
    }

    fun unregister() {
        // Only a manager with no active session is removed from the registry.
        activeSession ?: synchronized(pendingSessions) {
            pendingSessions.remove(this)
            return
        }
    }

    fun sendUnavailableError(result: MethodChannel.Result, state: Map<String, Any?>?) {
        // Nothing is sent once the manager is marked unavailable.
        if (available) {
            result.error("UNAVAILABLE", "Original local recording unavailable", state)
        }
    }

    fun updateStatus(session: RecordingSessionState, snapshot: MediaResult?) {
        check(Looper.myLooper() == Looper.getMainLooper())
        // Returns early when the session already has a cached final state or the snapshot does not
        // report released.
        if (session.service != null || snapshot?.released != true) return
        session.writeCallback?.let { lease ->
            val ownership = lease.ownershipGate
            val token = lease.handler
            // Under the ownership lock, the lease's token must still be the source and its
            // recording must report released; otherwise this throws before any session state
            // changes.
            val released = synchronized(ownership) {
                val recording =
                    if (ownership.source === token) (token.target as RecordingBinding).binding else null
                if (recording == null || !recording.currentStatus().released) {
                    throw IllegalStateException("Original recording remains owned")
                }
                ownership.allowed.set(false)
                // released is true only when this call flips active from true to false, so the
                // notice below is dispatched at most once.
                ownership.active.compareAndSet(true, false)
            }
            if (released) {
                val executor = ownership.nativeRecording
                val notice = DispatchTask(10, ownership)
                try {
                    // On the platform thread the notice runs inline; otherwise it is posted to the
                    // plugin's main handler, and runtime failures are swallowed.
                    if (MainThread.isPlatformThread()) {
                        notice.run()
                    } else {
                        (executor.receiver as LocalMediaPlugin).mainHandler.post(notice)
                    }
                } catch (e: RuntimeException) {
                    // Release notification failures are ignored.
                }
            }
        }
        // Takes the status snapshot before the callbacks that stateOf reads are dropped.
        session.service = stateOf(session)
        session.readCallback = null
        session.writeCallback = null
        if (activeSession === session) activeSession = null
        lastSession = session
        unregister()
    }

    fun closedState(session: RecordingSessionState): Map<String, Any?> {
        // A fixed failed, released, zero-byte state replaces any cached map.
        session.service = session.key.toMap() as Map<String, Any?> + mapOf(
            "started" to false,
            "released" to true,
            "finalized" to false,
            "active" to false,
            "closing" to false,
            "failed" to true,
            "bytes" to 0L,
            "completion" to null,
        )
        if (activeSession === session) activeSession = null
        lastSession = session
        unregister()
        return session.service!!
    }
}
