/*
 * Serializes writes of tracked finding changes. submitRequest marks a withdrawn finding in the
 * tracker, and startJob keeps one coroutine running that turns each batch of changes into a
 * RecordingFileHandle, passes it to callback.process on the IO dispatcher and reports the outcome
 * back. waitUntilIdle drains that job and then closes the dispatcher.
 */
package app.discovery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SerialDispatcher(
    name: String,
    private val scope: CoroutineScope,
    private val callback: MultiTaskWorker,
    private val flusher: () -> Unit
) {
    private val state = StateSnapshotTracker(name)
    private val pending = LinkedHashSet<FindingRecord>()
    private val capacity = 1_000
    private var started = false
    private var running = false
    private var closed = false
    private var failure: Throwable? = null
    private var aborted = false
    private var lastJob: Job? = null
    private var activeJob: Job? = null

    fun isIdle(): Boolean = !running && !closed && failure == null && pending.isEmpty() &&
        !aborted && state.scheduled && !state.failed
    /**
     * Returns the live job if there is one, so only one pendingLoop runs; start() after a DEFAULT
     * launch has no effect.
     */
    fun startJob(invoke: Boolean): Job {
        activeJob?.takeIf { !it.isCompleted }?.let { return it }
        check(!closed)
        lateinit var next: Job
        next = scope.launch(start = CoroutineStart.DEFAULT) {
            pendingLoop()
        }
        activeJob = next
        // Clears activeJob only if it still points at this job, so a newer job is not lost.
        next.invokeOnCompletion {
            if (activeJob === next) {
                activeJob = null
            }
        }
        next.start()
        return next
    }

    /**
     * Only one write is in flight per round; a failed process call reports false to applyWrite and
     * rethrows, ending the job.
     */
    private suspend fun pendingLoop() {
        while (state.hasChanges()) {
            check(state.scheduled && !state.failed)
            check(state.pendingWrite == null)
            val write = if (state.hasChanges()) {
                RecordingFileHandle(state.diffNewItems(), state.removed).also { state.pendingWrite = it }
            } else {
                null
            } ?: return
            try {
                withContext(Dispatchers.IO) { callback.process(write) }
                check(state.applyWrite(write, true))
            } catch (error: Throwable) {
                state.applyWrite(write, false)
                throw error
            }
        }
    }

    /**
     * A finding still in the added snapshot is marked removed; otherwise it must have been waiting
     * in pending, or check throws.
     */
    fun submitRequest(finding: FindingRecord): Job {
        check(!closed)
        require(finding.digest == state.hash)
        val snapshot = state.added
        val consumed = pending.remove(finding)
        if (finding in snapshot) {
            require(finding.digest == state.hash)
            check(finding in snapshot)
            state.removed.add(finding)
        } else {
            check(consumed)
        }
        tryFlush()
        return startJob(failure != null || !started)
    }

    fun isOwned(finding: FindingRecord): Boolean = state.scheduled && !state.failed &&
        finding in state.lastSnapshot
    /**
     * A job failure is tolerated only when nothing is left to write; after draining, submitRequest
     * and startJob throw.
     */
    suspend fun waitUntilIdle() {
        running = true
        tryFlush()
        while (true) {
            val job = activeJob ?: break
            try {
                job.join()
            } catch (error: Throwable) {
                if (state.hasChanges() || pending.isNotEmpty() || aborted) {
                    throw error
                }
            }
        }
        check(!(state.hasChanges() || pending.isNotEmpty() || aborted)) { "Finding withdrawal remains owned" }
        closed = true
    }

    fun tryFlush() {
        try {
            flusher()
        } catch (e: Throwable) {
            // Flush failures are ignored.
        }
    }
}
