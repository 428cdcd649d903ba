/*
 * Suspends until the main handler runs a posted task; check throws if posting fails.
 */
package app.discovery

import kotlinx.coroutines.CompletableDeferred

suspend fun FindingPlugin.yieldToMainLooper() {
    val turn = CompletableDeferred<Unit>()
    check(mainHandler.post { turn.complete(Unit) })
    turn.await()
}
