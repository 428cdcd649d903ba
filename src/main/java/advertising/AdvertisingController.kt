/*
 * The advertising controller and session that DispatchTask kinds 7 and 8 read when they rebuild an
 * advertiser handle. Nothing constructs those kinds or implements these yet, so each holds only the
 * members they call.
 */
package advertising

interface AdvertisingController {
    /** True once the controller has stopped; no handle is rebuilt then. */
    val stopped: Boolean

    /** The controller's advertiser handles by key. */
    val handles: Handles

    fun isCurrent(session: AdvertisingSession): Boolean

    interface Handles {
        fun find(key: String): Any?
    }
}

/** One advertising session of a controller. */
interface AdvertisingSession
