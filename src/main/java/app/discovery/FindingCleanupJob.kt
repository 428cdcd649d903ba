package app.discovery

/** Closes the UWB session aimed at this finding, runs the cleanup stages, then
 * drops the finding from the open searches. */
internal class FindingCleanupJob(
    private val store: FindingPlugin,
    private val finding: PermissionRequest,
) {
    suspend fun run() {
        val searches = store.searches
        val uwb = store.uwb
        val b = finding.arguments
        var awaitedClose: kotlinx.coroutines.Deferred<*>? = null
        val snapshot = uwb.activeSession
        if (snapshot != null && snapshot.binding.matches(b)) {
            awaitedClose = uwb.closeSession(snapshot, null, null)
        }
        // The close is awaited only when the active session targeted this finding, before any
        // cleanup stage runs.
        if (awaitedClose != null) (awaitedClose as kotlinx.coroutines.Deferred<*>).await()
        runCleanupStages(
            { finding.release() },
            { store.closeFinding(finding) },
            { store.onFindingClosed(finding) },
        )
        finding.resolved = true
        // Removes the entry only if it still maps to this finding, so a newer finding under that
        // token stays.
        if (searches[finding.token()] === finding) { searches.remove(finding.token()) }

        store.maybeShutdown()
    }
}
