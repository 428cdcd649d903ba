package app.discovery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async

internal class HandshakeCoroutine(
    private val kind: Int,
    private val session: HandshakeState
) {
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
        session.keyExchange.execute()
        // Readiness is rechecked after each suspending step; a failed check throws, and execute
        // then closes the session.
        check(session.isReady())
        val result = session.source.execute() as HandshakeResult
        check(session.isReady())
        return result
    }

    private suspend fun connect() {
        val result = session.resultAsync().await() as HandshakeResult
        check(session.isReady())
        // Header and payload must be set by now; a null throws and closes the session.
        val inbound = session.header!!
        val outbound = session.payload!!
        val size = result.frameSize
        val credentials = PeerCredentials(size.width, size.height, inbound, outbound)
        val cipherKey = session.listener.derive(credentials) as CipherKey
        val scope = session.scope
        val taskRunner = TaskRunner(6, session)
        val state = session.sink
        val job = ConnectionJob(scope, cipherKey, taskRunner, state)
        session.job = job
        check(session.isReady())
        // Starts the connection job only once; later calls wait on the running one.
        val deferredJob = job.activeJob ?: run {
            check(job.isOpen())
            scope.async(start = CoroutineStart.DEFAULT) { job.run() }.also {
                // Stored at once so a later connect awaits this job rather than starting another.
                job.activeJob = it
                it.start()
            }
        }
        deferredJob.await()
        check(session.isReady())
    }
}
