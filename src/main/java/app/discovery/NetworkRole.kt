package app.discovery

/**
 * A UWB complex channel: channel number and preamble index, compared by value.
 */
data class NetworkRole(val channel: Int, val preamble: Int) {
    /** The channel number, as the capability check reads it. */
    val id: Int get() = channel
}
