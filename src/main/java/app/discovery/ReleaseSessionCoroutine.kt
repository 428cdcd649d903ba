package app.discovery

import kotlinx.coroutines.CoroutineScope

class ReleaseSessionCoroutine(
  private val session: PeerSession,
  private val uwbState: ChannelHolder,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) = run()

  /**
   * Attend que le participant de la session soit stabilisé, arrête la session
   * de mesure si la capacité n'est pas prête, efface les clés puis libère le
   * bail UWB détenu par cette session.
   */
  suspend fun run() {
    if (!session.participant.settled) {
      // Checked before the increment so gen never overflows.
      if (session.gen == Int.MAX_VALUE) {
        throw IllegalStateException("Check failed.")
      }
      val participant = session.participant
      // The completion is looked up by the new generation, so an older prepare cannot satisfy this
      // wait.
      val generation = ++session.gen
      participant.prepare()
      participant.completions.completionFor(generation).await()
      check(session.participant.settled)
    }
    val capability = session.capability
    if (!capability.isReady()) uwbState.radio.stopRangingSession(capability)
    // Keys are zeroed before the lease is checked, so they are cleared even if the check throws.
    session.sessionKey.fill(0)
    session.subSessionKey?.fill(0)
    // Un cédant distinct ne libère pas silencieusement le jeton d'une autre session.
    val lease = uwbState.uwbState.lease
    check(lease != null && lease.owner.matches(capability)) {
      "Foreign UWB owner"
    }
    check(lease.released)
    uwbState.uwbState.lease = null
    if (uwbState.activeSession === session) uwbState.activeSession = null
    // The flag ensures the session hold is released once per pending release.
    if (session.pendingRelease) {
      uwbState.stopper.invoke()
      session.pendingRelease = false
    }
  }
}
