package app.discovery

import app.discovery.RevocationStore as SecureStorageWorker
import app.storage.PendingBatch
import java.util.LinkedHashSet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Queues revocation keys in a [ChecksumSet] and drains them to storage on a
 * single background job.
 */
class Journal(
    storePath: String,
    internal val scope: CoroutineScope,
    private val worker: SecureStorageWorker,
    private val signalSink: DeferredCloseAction
) {
    internal val ledger = ChecksumSet(storePath)
    internal val pending: LinkedHashSet<RevocationKey> = LinkedHashSet()
    private var activeJob: Job? = null
    private var drainJob: Job? = null
    internal var eager: Boolean = false
    private var closing = false
    internal var closed = false
    internal var overflowed = false

    var failure: Throwable? = null

    val capacity: Int = 1000

    // The finding plugin's view: the ledger is the journal's state (account, pending revocations,
    // acknowledged ones), and keys the ledger refused wait as retired.
    val state get() = ledger
    val retired get() = pending
    val isReady get() = isIdle()

    /** The running load-and-drain pass, which a claim waits for. */
    var drain: Deferred<Unit>? = null
    var flushJob: Deferred<Unit>? = null
    val flushing get() = drain?.takeIf { !it.isCompleted }
    val flushed get() = loaded && failure == null

    /** One pass of DiscoveryWork kind 1: loads the store (again, when reload is set), then drains. */
    fun launchDrain(reload: Boolean): Deferred<Unit> =
        scope.async { DiscoveryWork(reload, this@Journal).run(); Unit }

    fun flush(reload: Boolean): Deferred<Unit> = launchDrain(reload).also { drain = it }

    /** Tells the plugin that the pending revocations changed. */
    fun save() = notifyChanged()

    // The names DiscoveryWork's drain pass uses.
    var loaded: Boolean
        get() = ledger.loaded
        set(value) { ledger.settled = value }
    val source get() = worker
    val records get() = ledger
    val disposed get() = closed
    suspend fun run() = drain()
    fun releaseWake() = notifyChanged()

    fun isOwned(entry: RevocationKey): Boolean {
        return ledger.loaded && !ledger.failed && entry in ledger.owned
    }

    fun isIdle(): Boolean {
        return !closing &&
            !closed &&
            failure == null &&
            pending.isEmpty() &&
            !overflowed &&
            ledger.loaded &&
            !ledger.failed
    }

    /** Failures of the sink are ignored. */
    internal fun notifyChanged() {
        try {
            signalSink()
        } catch (_: Throwable) {
        }
    }

    /**
     * Marks the journal as closing, then waits until no drain job remains. drainJob is re-read on
     * each pass because a job may be replaced while waiting.
     */
    suspend fun flush() {
        closing = true
        notifyChanged()
        while (true) {
            val job = drainJob ?: break
            try {
                job.join()
            } catch (cause: Throwable) {
                // An interrupted wait is swallowed only when nothing is left to persist.
                if (ledger.hasWork() || pending.isNotEmpty() || overflowed) throw cause
            }
        }
        // No job remains but work does, so the last drain ended without persisting everything.
        if (ledger.hasWork() || pending.isNotEmpty() || overflowed) {
            throw IllegalStateException("Finding withdrawal remains owned")
        }
        closed = true
    }

    /** The drain job, as ActionDispatcher kind 4 (startJob's completion handler) reads and clears it. */
    var activeDrain: Job?
        get() = drainJob
        set(value) { drainJob = value }

    /** ActionDispatcher kind 4's name of notifyChanged. */
    fun tryFlush() = notifyChanged()

    /** Returns the running drain job, or starts a new one. */
    internal fun startJob(throughDisk: Boolean): Job {
        drainJob?.takeIf { !it.isCompleted }?.let { job -> return job }
        check(!closed)
        val job =
            scope.launch(start = CoroutineStart.LAZY) {
                // When not going through disk first, yields once so the caller runs on before the
                // first batch is taken.
                if (!throughDisk) yield()
                drain()
            }
        drainJob = job
        job.invokeOnCompletion {
            // The identity check keeps an older job's completion from clearing a newer job.
            if (drainJob === job) drainJob = null
        }
        job.start()
        return job
    }

    private suspend fun drain() {
        while (true) {
            if (!ledger.hasWork()) return
            check(ledger.loaded && !ledger.failed)
            // Only one batch may be in flight. complete releases it on both the success and the
            // failure path.
            check(ledger.inFlight == null)
            val batch =
                if (!ledger.hasWork()) {
                    null
                } else {
                    PendingBatch(ledger.snapshot(), ledger.queued).also { ledger.inFlight = it }
                }
            if (batch == null) return
            try {
                withContext(Dispatchers.IO) {
                    worker.persist(batch)
                }
                check(ledger.complete(batch, true))
            } catch (cause: Throwable) {
                // The failed batch is handed back before the error ends this drain.
                ledger.complete(batch, false)
                throw cause
            }
        }
    }
}
