package app.discovery

/**
 * What a UWB preparation found: the local address, the complex channel the session uses, and
 * whether the radio can range in the background.
 */
class HandshakeResult(val localAddress: ByteArray, val config: NetworkRole, val enabled: Boolean) {
    val frameSize: NetworkRole get() = config
}
