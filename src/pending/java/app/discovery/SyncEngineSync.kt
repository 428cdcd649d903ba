/*
 * The J twin of DiscoveryWork kind 1, the journal drain that Journal.launchDrain runs: sync reloads
 * the store when asked to or when it is not yet loaded, then replays queued updates. It was written
 * beside runDiscoveryWorker; SyncEngine is the J name of the journal, which nothing constructs, so
 * this pass stays out of the build.
 */
package app.discovery

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SyncEngine.sync(reload: Boolean) {
    val pending = pendingUpdates
    val target = store
    try {
        if (reload || !loaded) {
            val updates = withContext(Dispatchers.IO) { bridge.fetchAll() }
            target.reset(updates)
            loaded = true
        }
        SyncEngine.publish(this)
        // Iterates a snapshot because entries are removed during the loop; an update leaves the
        // queue only after it applies, so a throw keeps the rest pending.
        for (update in pending.toList()) {
            target.applyUpdate(update)
            pending.remove(update)
        }
        SyncEngine.publish(this)
        check(!closed)
        lastError = null
    } catch (e: Throwable) {
        lastError = e
        throw e
    } finally {
        notifyStateChanged()
    }
}
