/*
 * Waits for the session's readyFlow and doneFlow when present and calls AudioTrackReleaseJob on
 * the IO dispatcher. It then requires the ready state, runs three steps through runSequence, marks
 * the session cancelled and lets the listener shut down.
 */
package app.discovery

import fr.talremex.nonetchat.DiscoveryService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import lambda.VideoSuspendLambda
import app.discovery.DiscoveryForegroundManager as ForegroundHelper

suspend fun startDiscoveryCoroutine(serverSocket: ConnectionSession,
    listener: FindingPlugin) {
    serverSocket.readyFlow?.await(); serverSocket.doneFlow?.await()
    withContext(Dispatchers.IO) { AudioTrackReleaseJob(serverSocket) }
    check(serverSocket.stateHolder.ready)
    val service = DiscoveryService.instance
    ForegroundHelper.setForeground(serverSocket, false)

    runSequence(ReadyStateSupplier(serverSocket),
        VideoSuspendLambda(listener, serverSocket), NotificationStateTask(listener, serverSocket))
    serverSocket.cancelled = true
    // Clears ring only while it still refers to this session.
    if (listener.ring === serverSocket) listener.ring = null
    listener.maybeShutdown()
}
