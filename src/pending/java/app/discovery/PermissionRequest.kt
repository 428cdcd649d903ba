package app.discovery

import app.playback.dispatch.BackgroundTask
import app.timing.PendingRequest
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * active starts true and is atomic so it can be flipped once across threads.
 */
class PermissionRequest(
    val arguments: LinkedHashMap<String, Any?>,
    val requestId: String,
    val grant: String,
    val token: String,
    val peerAddress: String,
    val key: RequestKey,
) {
    val active = AtomicBoolean(true)
    var channelSession: BackgroundTask? = null
    var timer: PendingRequest? = null
    var connection: JournalWriter? = null
    var pendingResult: MethodChannel.Result? = null
    var resolved = false
    /**
     * True only when purpose is exactly "lost".
     */
    val isLost get() = arguments["purpose"] == "lost"
    /**
     * Throws if token is absent or not a String.
     */
    val requestToken get() = arguments["token"] as String
}
