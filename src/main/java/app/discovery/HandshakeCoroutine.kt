package app.discovery

import app.sqlite.TaskRunner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlin.coroutines.Continuation

class HandshakeCoroutine(
    private val session: AudioMonitorController,
    private val kind: Int
) : suspend (CoroutineScope) -> Any {
    /** The form AudioMonitorController.getFlow builds it in. */
    constructor(session: AudioMonitorController, completion: Continuation<*>?, kind: Int) : this(session, kind)

    override suspend fun invoke(scope: CoroutineScope): Any = scope.execute()

    // Closes the session when any step fails.
    suspend fun CoroutineScope.execute(): Any {
        try {
            // Kind 0 runs the handshake; any other value runs connect.
            return when (kind) {
                0 -> handshake()
                else -> connect()
            }
        } catch (e: Exception) {
            session.close()
            throw e
        }
    }

    private suspend fun handshake(): HandshakeResult {
        check(session.isReady())
        session.setupJob.run()
        // Readiness is rechecked after each suspending step; a failed check throws, and execute
        // then closes the session.
        check(session.isReady())
        val result = session.signal.prepare()
        check(session.isReady())
        return result
    }

    private suspend fun connect() {
        val result = session.getFlow().await() as HandshakeResult
        check(session.isReady())
        // Header and payload must be set by now; a null throws and closes the session.
        val inbound = session.header!!
        val outbound = session.payload!!
        val size = result.frameSize
        val credentials = PeerCredentials(size.channel, size.preamble, inbound, outbound)
        val cipherKey = session.eventSink.invoke(credentials) as PlaylistRangingSession
        val scope = session.scope
        val taskRunner = TaskRunner(6, session)
        val state = session.sink
        val job = ChecksumSet(scope, cipherKey, taskRunner, state)
        session.job = job
        check(session.isReady())
        // Starts the connection job only once; later calls wait on the running one.
        val deferredJob = job.activeJob ?: run {
            check(job.isOpen())
            scope.async(start = CoroutineStart.DEFAULT) { cipherKey.startRanging(); job.failed = true }.also {
                // Stored at once so a later connect awaits this job rather than starting another.
                job.activeJob = it
                it.start()
            }
        }
        deferredJob.await()
        check(session.isReady())
    }
}
