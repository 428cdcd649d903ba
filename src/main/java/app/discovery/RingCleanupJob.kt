package app.discovery

import app.plugin.core.ComponentHolder
import app.sqlite.ValueFactory
import kotlinx.coroutines.CompletableDeferred

/** Closes the ring the way FindingCleanupJob closes a search: runs the cleanup stages, then
 * drops the ring from the plugin. */
class RingCleanupJob(
    private val store: FindingPlugin,
    private val finding: ActionRecord,
) {
    suspend fun run() {
        runCleanupStages(
            { finding.release() },
            { store.closeFinding(finding) },
            { store.onFindingClosed(finding) },
        )
        finding.closed = true
        // Clears the slot only if it still holds this ring, so a newer ring stays.
        if (store.ring === finding) store.ring = null

        store.maybeShutdown()
    }
}

/** A closing record's revocation must be durable before the close is confirmed. */
suspend fun NotificationRecord.release() {
    revocation?.join()
}

/** The ring also stops its tone before its revocation is awaited. */
suspend fun ActionRecord.release() {
    ringJob?.cancel()
    queue.release()
    revocation?.join()
}

/**
 * Cancels the search notification (id 891, tagged with the token) and waits until it is no longer
 * shown while the record is still the registered, unresolved search.
 */
suspend fun FindingPlugin.closeFinding(record: NotificationRecord) {
    notificationManager().cancel(record.token(), 891)
    awaitNotificationGone(record, SearchCallback(this, record, 3), SearchCallback(this, record, 4))
}

/** Cancels the ring notification (id 890) and waits the same way for it to go. */
suspend fun FindingPlugin.closeFinding(record: ActionRecord) {
    notificationManager().cancel(890)
    awaitNotificationGone(record, RingCallback(this, record, 3), PluginAction(this, 10))
}

/** Drops any admission poll the plugin's scheduler still runs for the record. */
fun FindingPlugin.onFindingClosed(record: Any) {
    scheduler.remove(record)
}

fun FindingPlugin.maybeShutdown() = teardown()

/**
 * Polls on the main handler, like the plugin's scheduler, with its own holder so that it does not
 * wait for the single admission slot.
 */
@Suppress("UNCHECKED_CAST")
private suspend fun FindingPlugin.awaitNotificationGone(record: Any, isValid: Function0<*>, isGone: Function0<*>) {
    val done = CompletableDeferred<Boolean>()
    ComponentHolder(clock = ValueFactory(6) as () -> Number, scheduler = PluginCallback(this, 3), canceller = PluginHandler(this, 1), kind = 11)
        .start(record, isValid, isGone) { done.complete(it) }
    check(done.await())
}
