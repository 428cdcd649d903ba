/*
 * Starts a finding sound session on the IO dispatcher and reports over a method channel. Any
 * failure clears the session signal and replies with an error.
 */
package app.discovery

import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.discovery.RingRampTask as DispatchTask

class StartSoundJob(
    private val owner: FindingPlugin,
    private val session: ActionRecord,
    private val result: MethodChannel.Result,
) {
    suspend fun run() {
        try {
            withContext(Dispatchers.IO) { session.start() }
        } catch (e: Exception) {
            session.signal.set(false)
            result.error("UNAVAILABLE", "Finding sound unavailable", null)
            return
        }
        try {
            // Checks that the session is still the owner's ring, is signalled and may notify, then
            // posts a timeout task before replying "started".
            check(owner.ring === session && session.signal.get() && owner.canNotify())
            // Two minutes before the deadline: a deadline of 300000 gives 180000.
            val timeoutMillis = session.deadline - 120_000L
            session.timeoutTask = DispatchTask(
                owner,
                session,
                timeoutMillis,
                2,
            ).also { owner.handler.post(it) }
            result.success(FindingPlugin.withVersion("started", session.parameters))
        } catch (e: Exception) {
            session.signal.set(false)
            result.error("UNAVAILABLE", "Finding sound unavailable", null)
        }
    }
}
