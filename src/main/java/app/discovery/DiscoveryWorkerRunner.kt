/*
 * Runs one discovery pass for a background worker and refreshes a sync engine's store. The worker
 * returns early unless the probe reports Wi-Fi available. Otherwise it takes a counted hold on
 * EngineManager, starts the engine, waits up to 30 s for readiness and lingers 45 s if ready. The
 * hold is released in finally so that stopIfIdle sees the lowered count. sync reloads the store
 * when asked to or when it is not yet loaded, then replays queued updates.
 */
package app.discovery

import fr.talremex.nonetchat.DiscoveryWorker
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

private const val SCAN_TIMEOUT_MS = 30_000L
private const val SCAN_QUIET_MS = 45_000L

suspend fun runDiscoveryWorker(worker: DiscoveryWorker): androidx.work.ListenableWorker.Result {
    val context = worker.applicationContext
    val probe = DiscoveryManager(context)
    if (!probe.isWifiAvailable()) return androidx.work.ListenableWorker.Result.success()
    // The hold is taken before try, so the finally decrement runs only after a matching increment.
    EngineManager.holds.count++
    try {
        probe.startBleScan()
        EngineManager.start(context)
        // A timeout yields null, so null and false both count as not ready.
        val ready = withTimeoutOrNull(SCAN_TIMEOUT_MS) { suspendCoroutineUninterceptedOrReturn<Any?> { EngineManager.awaitReady(it) } } == true
        if (ready) delay(SCAN_QUIET_MS)
        return if (ready) androidx.work.ListenableWorker.Result.success() else androidx.work.ListenableWorker.Result.retry()
    } finally {
        // Drop this worker's hold on the engine; it must have been taken above.
        val holds = EngineManager.holds
        check(holds.count > 0)
        holds.count--
        EngineManager.stopIfIdle()
    }
}
