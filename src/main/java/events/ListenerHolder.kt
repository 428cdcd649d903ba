package events

import androidx.media3.common.FlagSet

/**
 * One listener of a listener set (ActionTask kind 5): [value] is the listener; an event queued for
 * the set adds its flag to [counter] and marks the holder [dirty] unless it was [removed].
 */
class ListenerHolder(@JvmField val value: Any?) {
    @JvmField
    var removed = false

    @JvmField
    val counter = FlagSet.Builder()

    @JvmField
    var dirty = false
}
