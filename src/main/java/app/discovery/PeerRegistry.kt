/*
 * Line A's peer types that DispatchTask kinds 1 and 2 read. Nothing constructs those kinds and no
 * class implements these yet, so each holds only the members those kinds call.
 */
package app.discovery

/** Tells whether a peer binding is still reached through a given link. */
interface PeerRegistry {
    fun accepts(record: PeerRecord, link: PeerLink): Boolean

    companion object {
        @JvmStatic
        fun accepts(registry: PeerRegistry, record: PeerRecord, link: PeerLink): Boolean =
            registry.accepts(record, link)
    }
}

/** One link through which a peer is reached. */
interface PeerLink

/** A peer's address, and whether this side controls its ranging session. */
interface PeerConfig {
    fun address(): String

    fun isController(): Boolean
}
