/*
 * Posts a callback runnable to the owner's handler and suspends until it has run.
 */
package app.discovery

import kotlinx.coroutines.CompletableDeferred

class PostMainThreadJob(private val owner: FindingPlugin) {
    suspend operator fun invoke() {
        val callback = CompletableDeferred<Unit>()
        check(owner.handler.post(UnitCallbackRunnable(callback, 1)))
        callback.await()
    }
}
