package player

import java.util.concurrent.CompletableFuture

/**
 * State of one preview or inspection call of the monitor recordings channel: its key, the parsed
 * request, the pending completion, the session doing the work, whether setup aborted, and the
 * final state map once the call has closed. Java callers read the fields under their own names
 * (session, failed, finalState); the plugin names them handle, aborted and status.
 */
class ControllerState(@JvmField val key: Any) {
    @JvmField var request: Any? = null
    @JvmField var future: CompletableFuture<*>? = null
    @JvmField var session: Any? = null
    @JvmField var failed = false
    @JvmField var finalState: Map<*, *>? = null
    // The main-thread dispatcher of the other version's state (app.sqlite.TaskRunner kind 3).
    @JvmField var mainThread: Any? = null
    // The deferred that the other version's precise-notice check completes (semaphore.Callback kind 4).
    @JvmField var sink: Any? = null

    var handle: Any?
        get() = session
        set(value) {
            session = value
        }

    var aborted: Boolean
        get() = failed
        set(value) {
            failed = value
        }

    val status: Map<*, *>?
        get() = finalState
}
