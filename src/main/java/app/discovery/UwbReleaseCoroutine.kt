package app.discovery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import io.flutter.plugin.common.MethodChannel

class UwbReleaseCoroutine(
  private val scope: Deferred<*>,
  /** Réponse native vers Dart; `null` lorsqu'aucune réponse n'est attendue. */
  private val result: MethodChannel.Result?,
  private val uwbState: ChannelHolder,
  private val session: PeerSession,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = run()

  /**
   * Attend la fin de la libération puis répond avec l'état `closed`; un échec
   * est signalé comme libération non confirmée.
   */
  suspend fun run() {
    // A failed release only reports an unconfirmed release; this class does no other cleanup.
    try {
      scope.await()
      // A null result means nobody waits for an answer.
      result?.success(uwbState.buildStatusMap(session, "closed"))
    } catch (failure: Exception) {
      result?.error("UNAVAILABLE", "UWB release unconfirmed", null)
    }
  }
}
