package app.discovery

import app.render.coroutines.SuspendingSession
import io.flutter.plugin.common.MethodChannel

class StartUwbCoroutine(
  private val startCallback: SuspendingSession,
  private val uwbState: ChannelHolder,
  private val session: RangingSession,
  private val result: MethodChannel.Result,
  private val requestClock: Long,
) {
  /**
   * Attend le démarrage de la session UWB, vérifie qu'elle est toujours active
   * puis répond avec l'état `started`; en cas d'échec, termine la session et
   * signale l'erreur.
   */
  suspend fun run() {
    try {
      // The session may end while waiting, so it is checked again before reporting started.
      startCallback.awaitTask()
      check(uwbState.isSessionActive(session))
      // The request clock is echoed so Dart can match the reply to its request.
      val freshStatus = uwbState.buildStatusMap(
        session,
        "started",
      ) + mapOf("clockAtRequestMs" to requestClock)
      result.success(freshStatus)
    } catch (unused: Exception) {
      uwbState.endSession(session)
      result.error("UNAVAILABLE", "UWB unavailable", null)
    }
  }
}
