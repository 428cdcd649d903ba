package events

import androidx.media3.common.util.ListenerSet

/** An event that a listener set delivers to each of its listeners (ActionTask kind 5). */
typealias ValueUpdateListener = ListenerSet.Event<Any>
