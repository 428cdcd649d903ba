/*
 * Enters the recording session on the IO dispatcher. If it is still the ringing session, active
 * and ready, a reference activation is posted to the main handler and the call reports started.
 * Any failure deactivates the session and reports UNAVAILABLE.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun FindingPlugin.findSound(
    session: RecordingSession,
    result: MethodChannel.Result,
) {
    val active = session.active
    try {
        withContext(Dispatchers.IO) { session.enter() }
        // This check runs after the IO step, so a session replaced or deactivated in the meantime
        // fails here.
        check(ringFinding === session && active.get() && isReady())
        val ringUntil = session.startedAtUnixMillis + 120000L
        val task = Runnable { findingAcoustic?.activateReference(ringUntil) }
        session.sink = task
        mainHandler.post(task)
        result.success(versionedState("started", session.extras))
    } catch (_: Exception) {
        active.set(false)
        result.error("UNAVAILABLE", "Finding sound unavailable", null)
    }
}
