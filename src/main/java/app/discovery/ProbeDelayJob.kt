package app.discovery

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** The body the discovery worker runs under its 30 s timeout. */
internal class ProbeDelayJob {
    /**
     * A timeout or any result other than true ends the pass early.
     */
    suspend fun run() = suspendCoroutineUninterceptedOrReturn<Any?> { EngineManager.awaitReady(it) }
}
