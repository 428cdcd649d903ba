package app.discovery

/**
 * The parameters one UWB ranging session starts with: the complex channel, the peer's address and
 * the session key.
 */
class PeerCredentials(
    @JvmField val channel: Int,
    @JvmField val preambleIndex: Int,
    @JvmField val address: ByteArray,
    @JvmField val sessionKey: ByteArray,
)
