package concurrency

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Runs one release block on the scope, keyed by the caller's attempt number. A run in progress,
 * or one that ended well, is shared by every later submit. After a failed run, a submit with
 * another attempt number runs the block again, while the same number gets the same failed run,
 * so a repeated close call is answered as before.
 */
class CoroutineSlot(
    private val block: suspend () -> Any?,
    private val scope: CoroutineScope,
) {
    /** A block that runs in a scope of its own (the UWB session release, the ranging job's release). */
    constructor(block: suspend (CoroutineScope) -> Any?, scope: CoroutineScope) : this(inScope(block), scope)

    private var current: Deferred<Unit>? = null
    private var currentAttempt: Int? = null

    fun submit(attempt: Int?): Deferred<Unit> {
        val running = current
        if (running != null) {
            val failed = running.isCompleted && running.isCancelled
            if (!failed || attempt == currentAttempt) return running
        }
        val next = scope.async { block(); Unit }
        current = next
        currentAttempt = attempt
        return next
    }

    /** The name the finding plugin's close paths use. */
    fun attempt(attempt: Int?): Deferred<Unit> = submit(attempt)

    /** The name the navigation handler uses. */
    fun start(attempt: Int?): Deferred<Unit> = submit(attempt)

    /** The name the UWB session release uses, one attempt per generation. */
    fun completionFor(attempt: Int?): Deferred<Unit> = submit(attempt)

    /** The name the minified callers use (d0.q / g0.p). */
    fun c(attempt: Int?): Deferred<Unit> = submit(attempt)

    private companion object {
        fun inScope(block: suspend (CoroutineScope) -> Any?): suspend () -> Any? = { coroutineScope { block(this) } }
    }
}
