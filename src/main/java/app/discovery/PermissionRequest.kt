package app.discovery

import app.playback.dispatch.BackgroundTask
import concurrency.CoroutineSlot
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * active starts true and is atomic so it can be flipped once across threads.
 */
class PermissionRequest(
    @JvmField val arguments: LinkedHashMap<String, *>,
    val requestId: String,
    @JvmField val grant: String,
    val token: String,
    val peerAddress: String,
    val key: RequestKey,
) {
    @JvmField val active = AtomicBoolean(true)
    var channelSession: BackgroundTask? = null
    var closeTask: CoroutineSlot? = null
    @JvmField var connection: JournalWriter? = null
    var pendingResult: MethodChannel.Result? = null
    @JvmField var resolved = false
    /**
     * True only when purpose is exactly "lost".
     */
    val isLost get() = arguments["purpose"] == "lost"
    /**
     * Throws if token is absent or not a String.
     */
    val requestToken get() = arguments["token"] as String

    // The finding plugin's names for the same state: the record's values and labels, its phase
    // validator, expiry runnable, revocation writer and closed flag.
    @Suppress("UNCHECKED_CAST")
    val values get() = arguments as LinkedHashMap<String, Any>
    val title get() = requestId
    val body get() = grant
    val stop get() = token
    val revoke get() = peerAddress
    val timer get() = key
    var timeout: BackgroundTask?
        get() = channelSession
        set(value) { channelSession = value }
    var revocation: JournalWriter?
        get() = connection
        set(value) { connection = value }
    var closed: Boolean
        get() = resolved
        set(value) { resolved = value }

    fun token(): String = requestToken

    // adapter.DispatchTask kind 17's names (the search-expiry tick): the key, the phase validator
    // and the running flag.
    fun key(): String = token()
    @JvmField val limiter: RequestKey = key
    @JvmField val running: AtomicBoolean = active

    /** Lost searches show no revoke action, so a revoke broadcast cannot end them. */
    fun blocksRevoke(): Boolean = isLost
}
