/*
 * Stores the service name for gate through multiTaskWorker, then marks the session published if it
 * is still active and the worker can store for gate. A closed gate returns early, and a missing
 * serviceName throws.
 */
package app.discovery

internal class FixCommitContinuation(
    private val gate: PeerRecord,
    private val worker: UwbChannelHandler,
    private val pendingRequest: SessionState,
) {
    suspend fun commit() {
        val multiTaskWorker = worker.multiTaskWorker
        if (gate.isClosed()) return
        val serviceName = pendingRequest.serviceName
            ?: error("Required value was null.")
        multiTaskWorker.storeValue(gate, serviceName) {
            worker.storeNextRequest(pendingRequest)
        }
        check(
            worker.isSessionActive(pendingRequest) &&
                multiTaskWorker.canStore(gate)
        )
        pendingRequest.published = true
        check(worker.isSessionActive(pendingRequest))
    }
}
