/*
 * Wraps a field map for peer records with typed accessors and matching rules. The accessors throw
 * if a key is missing or holds another type.
 */
package app.discovery

class PeerRecord(@JvmField val fields: Map<String, Any?>) {
    fun isSeeker() = fields["role"] == "seeker"
    fun getOptionRevision() = fields["optionRevision"] as Long
    fun getToken() = fields["token"] as String
    fun token() = getToken()

    fun isSameAs(other: PeerRecord): Boolean = fields == other.fields

    /** The binding's fields, as the UWB handler and the finding plugin read them. */
    @JvmField val values: Map<String, Any?> = fields
    fun hasSameValues(other: PeerRecord): Boolean = isSameAs(other)
    fun matches(other: PeerRecord): Boolean = isSameAs(other)
    fun matches(map: Map<String, Any?>): Boolean = matchesParent(LinkedHashMap(map))

    /** A seeker makes its own session key and hands it back; a target gets it from its parent. */
    fun sharesSessionKey(): Boolean = isSeeker()

    /** A seeker binding needs no precise-location notice, so its release has none to stop. */
    fun isReady(): Boolean = isSeeker()

    /** The seeker starts the ranging and hands out the session key, so it takes the controller client. */
    fun isController(): Boolean = isSeeker()

    /** The lifecycle forwarder's name: a seeker's session is the one that ends with the activity. */
    fun isActive(): Boolean = isSeeker()

    /** A target session belongs to a parent search and outlives the activity; a seeker's does not. */
    fun isPersistent(): Boolean = !isSeeker()

    /**
     * Seekers never match, and neither does a map with a non-null purpose. The map's token must
     * equal parentToken, and all six keys must be equal; a key missing from both sides counts as
     * equal.
     */
    fun matchesParent(map: LinkedHashMap<String, Any?>): Boolean =
        !this.isSeeker() && map["purpose"] == null && (
                map["token"] == fields["parentToken"] &&
                        listOf(
                            "host",
                            "account",
                            "key",
                            "id",
                            "grant",
                            "revision"
                        ).all { map[it] == fields[it] }
                )

    companion object {
        // 24 characters from letters, digits, underscore and hyphen; hashPattern is 64 lowercase
        // hex characters, which is 32 bytes.
        val idPattern = Regex("^[A-Za-z0-9_-]{24}$")
        val hashPattern = Regex("^[0-9a-f]{64}$")
        val tokenPattern get() = idPattern
        val keyPattern get() = hashPattern
    }
}
