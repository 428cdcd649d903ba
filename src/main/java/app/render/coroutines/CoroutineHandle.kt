package app.render.coroutines

import kotlinx.coroutines.Deferred

/** The release steps' name for the job a CoroutineSlot hands back for one attempt. */
typealias CoroutineHandle = Deferred<*>

/** Waits for the release; a failed or cancelled release throws here. */
suspend fun Deferred<*>.awaitRelease() {
    await()
}
