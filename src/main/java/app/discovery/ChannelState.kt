package app.discovery

/**
 * The plugins' view of the engine's shared state: the registry is EngineManager's owner lock, which
 * a finding claims while it notifies, and release lets the engine go idle once nothing holds it.
 */
object ChannelState {
    @JvmStatic val registry: OwnerLock get() = EngineManager.engineState

    @JvmStatic fun release() = EngineManager.stopIfIdle()

    /** The same lock seen by the local media session, which reserves it for its owner. */
    @JvmStatic val runtime: OwnerLock get() = EngineManager.engineState

    /** A media owner was let go: the engine may sleep once nothing else holds it. */
    @JvmStatic fun notifyChanged() = EngineManager.stopIfIdle()
}

/** The local media owner holding the engine's runtime; OwnerLock keeps it in waiters. */
var OwnerLock.reservedOwner: MediaOwner?
    get() = waiters
    set(value) {
        waiters = value
    }

/** True once the host activity has attached to the engine. */
val OwnerLock.connected: Boolean get() = hostAttached

/** Takes the lock for owner; fails when another owner holds it. */
fun OwnerLock.attach(owner: Any): Boolean = tryAcquire(owner)

/** Local ids and tokens: unpadded base64url, exactly 24 characters. */
object LocalIds {
    @JvmStatic val pattern: Regex get() = Base64UrlPatterns.tokenPattern
}
