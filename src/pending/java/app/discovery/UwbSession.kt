/*
 * Prepares one UWB ranging session by querying the device bridge. prepare can run once per
 * instance and re-checks readiness between bridge calls. It gathers the local address, a channel
 * and background-ranging support. Any failure marks the session failed for good and surfaces as
 * one IllegalStateException. requireReady combines the reported capabilities with the ranging
 * flag.
 */
package app.discovery

import bridge.DeviceBridge
import flags.FlagProvider

class UwbSession(
    val engine: DeviceBridge,
    val anchor: AddressListenerProxy,
    val ranging: FlagProvider,
    val initiator: Boolean,
    val address: RangingSessionCallback2?,
) {
    // A preset channel is given exactly when this side does not initiate.
    init { require(initiator == (address == null)) }

    /**
     * Set on the first prepare call so a second call fails its check.
     */
    var started = false
    /**
     * Sticky: once true, isUsable returns false without asking the anchor again.
     */
    var failed = false

    /**
     * An anchor that throws counts as unavailable and also sets failed.
     */
    fun isUsable(): Boolean {
        if (failed) return false
        val alive = try {
            anchor.isAvailable()
        } catch (e: Exception) {
            false
        }
        if (!alive) failed = true
        return !failed
    }

    suspend fun prepare(): UwbPreparation {
        check(!started)
        started = true
        try {
            check(isUsable())
            val available = engine.isUwbAvailable()
            check(isUsable() && available)
            val capabilities = engine.rangingCapabilities()
            requireReady(capabilities)
            val localAddress = engine.localAddress()
            requireReady(capabilities)
            // Accepts only 2- or 8-byte addresses; the copy keeps later changes to the bridge's
            // array out of the result.
            require(localAddress.size == 2 || localAddress.size == 8)
            val addressCopy = localAddress.copyOf()
            // The init check guarantees address is non-null when not initiating; an initiator asks
            // the engine to pick.
            val channel = if (!initiator) address!! else engine.selectChannel()
            requireReady(capabilities)
            check(channel.channel in capabilities.channels)
            return UwbPreparation(addressCopy, channel, capabilities.backgroundRangingSupported)
        } catch (e: Exception) {
            failed = true
            throw IllegalStateException("UWB preparation unavailable")
        }
    }
}

/**
 * Passes only when the session is usable, ranging is supported, config 4 and rate 1 are listed,
 * and background support is present if the flag demands it. For example, flag true with
 * backgroundRangingSupported false throws.
 */
fun UwbSession.requireReady(q: RangingSessionCallbackProxy) {
    if (isUsable()) {
        val backgroundRequired = ranging.get()
        if (q.rangingSupported &&
            (!backgroundRequired || q.backgroundRangingSupported) &&
            4 in q.configIds && 1 in q.updateRates
        ) return
    }
    throw IllegalStateException("Check failed.")
}
