package app.discovery

import app.mp4.recording.RecordingSession
import java.util.concurrent.CompletableFuture

/**
 * State of one local recording call: its key, the parsed request, the binding to the local media
 * session (writeCallback), the writer (readCallback), the pending start, whether setup aborted,
 * and the final state map (service) once the recording has closed.
 */
class RecordingSessionState(@JvmField val key: RecordingKey) {
    @JvmField var request: PeerIntent? = null
    @JvmField var writeCallback: RecordingBinding? = null
    @JvmField var readCallback: RecordingSession? = null
    @JvmField var future: CompletableFuture<*>? = null
    @JvmField var aborted = false
    @JvmField var service: Map<String, Any?>? = null
}
