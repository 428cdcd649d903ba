package app.discovery

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Admits one revocation key to the journal and keeps the job whose completion
 * confirms it. An admission failure is reported through that job.
 */
class JournalWriter(
    private val entry: RevocationKey,
    private val journal: Journal
) {
    private var done = false

    /** The key this writer admitted; the finding plugin matches acknowledgements against it. */
    val key: RevocationKey get() = entry

    /** An acknowledged revocation needs no further confirmation, so join returns at once. */
    var acknowledged: Boolean
        get() = done
        set(value) { done = value }
    private val job: Job =
        run {
            val scope = journal.scope
            val ledger = journal.ledger
            val pending = journal.pending
            check(!journal.closed)
            require(entry.backendIdentifier == ledger.kind)
            try {
                ledger.add(entry)
            } catch (cause: Throwable) {
                // A failed add keeps the key in pending up to capacity. Past that, overflowed is
                // set, so the journal never reports idle and flush throws.
                if (pending.size >= journal.capacity && entry !in pending) {
                    journal.overflowed = true
                } else {
                    pending.add(entry)
                }
                journal.failure = cause
                journal.notifyChanged()
                return@run scope.launch { throw cause }
            }
            journal.notifyChanged()
            // A failure recorded earlier fails this write too, even though the ledger accepted it.
            val failure = journal.failure
            if (failure != null) {
                scope.launch { throw failure }
            } else {
                journal.startJob(throughDisk = !journal.eager)
            }
        }

    suspend fun join() {
        if (done) return
        try {
            job.join()
        } catch (cause: Throwable) {
            // Job completion alone confirms nothing. The write counts only once the loaded ledger
            // owns the key.
            if (!done && !journal.isOwned(entry)) throw cause
        }
        if (!done && !journal.isOwned(entry)) {
            throw IllegalStateException("Finding withdrawal unconfirmed")
        }
    }
}
