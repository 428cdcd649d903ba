package app.discovery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import io.flutter.plugin.common.MethodChannel

class StartUwbCoroutine(
  private val startCallback: Deferred<*>,
  private val uwbState: ChannelHolder,
  private val session: PeerSession,
  private val result: MethodChannel.Result,
  private val requestClock: Long,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = run()

  /**
   * Attend le démarrage de la session UWB, vérifie qu'elle est toujours active
   * puis répond avec l'état `started`; en cas d'échec, termine la session et
   * signale l'erreur.
   */
  suspend fun run() {
    try {
      // The session may end while waiting, so it is checked again before reporting started.
      startCallback.await()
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
