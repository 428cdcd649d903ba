package app.sync

import app.discovery.ConnectivityGate
import kotlin.coroutines.Continuation

/**
 * The receipt of a UWB permission gate (kind 2): once the gate has its answer or was cancelled,
 * it waits one main-looper turn through the gate's policy, so that a permission result already
 * posted cannot reach the gate afterwards, and marks the gate finished.
 */
class AwareWriteTask(
    private val gate: ConnectivityGate,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        gate.pending.await()
        gate.policy.invoke()
        gate.finished = true
        return Unit
    }
}
