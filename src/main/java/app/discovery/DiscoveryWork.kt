package app.discovery

import fr.talremex.nonetchat.DiscoveryWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/** Runs either one pass of the discovery worker (kind 0) or one drain of a
 * [Journal] (kind 1). */
class DiscoveryWork private constructor(private val kind: Int, private val zChecked: Boolean, private val arg: Any) {
    constructor(worker: DiscoveryWorker) : this(0, false, worker)
    constructor(initial: Boolean, arg: Journal) : this(1, initial, arg)

    suspend fun run(): Any = if (kind == 0) runWorker() else runJournal()

    private suspend fun runWorker(): androidx.work.ListenableWorker.Result {
        val ctx = (arg as DiscoveryWorker).applicationContext
        val mgr = DiscoveryManager(ctx)
        // Returns before counting, so the finally below never decrements for an uncounted run.
        if (!mgr.canRun()) return androidx.work.ListenableWorker.Result.success()
        // Keep this run counted in the shared state until it ends.
        EngineManager.engineState.count++
        return try {
            mgr.startBleScan()
            EngineManager.start(ctx)
            // A timeout (null) and false both end with Result.retry().
            if (withTimeoutOrNull(30_000L) { ProbeDelayJob().run() } == true) {
                // A true result lingers 45 s before the run finishes.
                delay(45_000)
                androidx.work.ListenableWorker.Result.success()
            } else {
                androidx.work.ListenableWorker.Result.retry()
            }
        } finally {
            // Runs on every exit, including timeout and cancellation, so each counted run is
            // uncounted once.
            val next = EngineManager.engineState.count - 1
            // The count never goes below zero; failing here means decrements outnumber increments.
            check(next >= 0)
            EngineManager.engineState.count = next
            EngineManager.stopIfIdle()
        }
    }

    private suspend fun runJournal() {
        val session = arg as Journal
        try {
        // zChecked forces a reload even when records are already loaded.
        if (zChecked || !session.loaded) {
            val source = session.source
            val loaded = withContext(Dispatchers.IO) { source.readAll() }
            session.records.load(loaded)
            session.loaded = true
        }
        session.run()
        // Iterates a copy so removing from pending does not disturb the loop; the second run then
        // processes moved records.
        session.pending.toList().forEach { session.records.add(it); session.pending.remove(it) }
        session.run()
        check(!session.disposed)
        session.failure = null
        } catch (failure: Throwable) {
            // The failure is kept for readers, then rethrown; the wake is released either way.
            session.failure = failure
            throw failure
        } finally {
            session.releaseWake()
        }
    }
}
