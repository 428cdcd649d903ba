/*
 * Stops a recording session in a fixed order. It stops both jobs, releases audio on the IO
 * dispatcher and verifies the release. It then clears the finding state, runs the teardown actions
 * and marks the session closed. Last, it detaches the session from the request and refreshes the
 * request's state.
 */
package app.discovery

import fr.talremex.nonetchat.DiscoveryService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tasks.SessionCleanup

class DiscoveryStopJob(private val manager: RecordingSession, private val request: ListenerRequest) {
    suspend operator fun invoke() {
        manager.primaryJob?.M()
        manager.secondaryJob?.M()
        withContext(Dispatchers.IO) { AudioReleaseJob(manager).release() }
        check(manager.feedbackController.released)
        DiscoveryService.instance
        FindingState.setActive(manager, false)
        SessionTeardown.run(
            PlaybackAction(manager, 0),
            SessionCleanup(request, manager, null, 1),
            SessionCallback(request, manager, 2),
        )
        manager.closed = true
        // Clears the slot only if this session still holds it, so a newer session stays attached.
        if (request.activeSession == manager) {
            request.activeSession = null
        }
        request.updateState()
    }
}
