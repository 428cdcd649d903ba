package app.discovery

/**
 * The holder of the local media presentation, claimed by "present" and kept in
 * LocalMediaPlugin.owner until "release". [id] is the coordinator's clock reading at the claim:
 * an owner that the service has not confirmed stays current for 20 seconds from it. The flags
 * follow the session from confirmed through capturing to active, then retired while stopping and
 * closed once released. A recording fixes [recordingToken] and [recordingKind].
 */
class MediaOwner(
    @JvmField val token: String,
    @JvmField val account: String,
    @JvmField val mode: MediaMode,
    @JvmField val id: Long,
    @JvmField val camera: Boolean,
) {
    @JvmField var confirmed = false
    @JvmField var capturing = false
    @JvmField var active = false
    @JvmField var retired = false
    @JvmField var closed = false
    /** Set once the coordinator has found the owner stale; it then stays stale. */
    @JvmField var invalidated = false
    @JvmField var recordingToken: String? = null
    @JvmField var recordingKind: RecordingKind? = null
    @JvmField var recordingPending = false
}

/** What the local media session is for: listening only, or monitoring with the microphone. */
enum class MediaMode { LISTENER, MONITOR }

/** The kind of a recording of the local media session. */
enum class RecordingKind { AUDIO, AUDIO_VIDEO }

/** One recording on/off request, the binding of the recording coordinator's pending task. */
class RecordingRequest {
    @JvmField var owner: MediaOwner? = null
    @JvmField var token: String? = null
    @JvmField var on = false
}

/** The gate LocalMediaService checks an owner against: the media coordinator's current owner. */
internal class MediaGate(private val plugin: LocalMediaPlugin) {
    fun allows(owner: MediaOwner): Boolean = plugin.mediaCoordinator.isCurrent(owner)
}
