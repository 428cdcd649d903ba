package app.discovery

import app.render.coroutines.CoroutineHandle
import app.render.coroutines.awaitRelease
import io.flutter.plugin.common.MethodChannel

class ReleaseNavigationCoroutine(
  private val scope: CoroutineHandle,
  /** Réponse native vers Dart; `null` lorsqu'aucune réponse n'est attendue. */
  private val result: MethodChannel.Result?,
  private val finding: NavigationChannelHandler,
  private val session: NavigationSession,
) {
  /**
   * Attend la fin de la libération puis répond avec l'état `closed`; en cas
   * d'échec, termine la session de navigation et signale que la libération
   * n'est pas confirmée.
   */
  suspend fun run() {
    // Unlike the UWB release, a failure here also finishes the session and stops ranging.
    try {
      scope.awaitRelease()
      // A null result means nobody waits for an answer, but cleanup still runs.
      result?.success(NavigationChannelHandler.buildResultMap(session, "closed"))
    } catch (failure: Exception) {
      finding.finishSession(session, clear = true)
      result?.error("UNAVAILABLE", "Finding navigation release unconfirmed", null)
    }
  }
}
