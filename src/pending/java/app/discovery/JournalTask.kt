/*
 * Submits one FindingRecord to a SerialDispatcher's state as soon as the task is constructed, and
 * exposes the outcome as a Deferred. awaitCompletion waits on that Deferred and succeeds only if
 * the journal still owns the record, unless the task was cancelled.
 */
package app.discovery

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class JournalTask(val request: FindingRecord, val journal: SerialDispatcher) {
    var cancelled = false
    val deferred: Deferred<*> = journal.run {
        val scope = this.scope; val state = this.state; val requests = this.pending
        check(!closed)
        require(request.digest == state.hash)
        try {
            state.addItem(request)
        } catch (failure: Throwable) {
            // When adding the record fails, it is queued in pending; if pending is full and lacks
            // the record, the dispatcher is marked aborted.
            if (requests.size >= capacity && request !in requests) aborted = true else requests += request
            this.failure = failure
            tryFlush()
            return@run scope.async { throw failure }
        }
        tryFlush()
        failure?.let { previous -> return@run scope.async { throw previous } }
        startJob(!started)
    }

    suspend fun awaitCompletion() {
        if (cancelled) return
        try {
            deferred.await()
        } catch (checkFailure: Throwable) {
            if (!cancelled && !journal.isOwned(request)) throw checkFailure
        }
        if (!cancelled && !journal.isOwned(request)) error("Finding withdrawal unconfirmed")
    }

}
