/*
 * Prepares a one-shot ranging handshake. prepare() waits on the engine, then reads capabilities,
 * the local address and a channel, and returns them as a HandshakeResult. The unavailable flag is
 * set by checkAvailable() and by any failed prepare(), and nothing here clears it.
 */
package app.discovery

import app.ble.dispatch.SecureStorageWorker
import app.sqlite.TaskRunner

internal class UwbSessionPreparer(
    private val engine: SecureStorageWorker,
    private val adapter: RequestTask,
    private val gate: TaskRunner,
    private val hasChannel: Boolean,
    private val channel: FrameSize?,
) {
    private var started = false
    @JvmField var unavailable = false

    private companion object {
        const val UNAVAILABLE_MESSAGE = "UWB preparation unavailable"
    }

    init {
        // The channel has exactly one source: hasChannel true means channel is null and prepare()
        // fetches it from the engine, while false means the given channel is used.
        require(hasChannel == (channel == null))
    }

    private fun requireValid(config: DiscoveryConfig) {
        // This runs again after each engine call, and when the gate reports open, background
        // ranging support is also required.
        check(
            checkAvailable() &&
                (gate.invoke() as Boolean).let { gateOpen ->
                    config.supportsDistance &&
                        (!gateOpen || config.supportsBackgroundRanging) &&
                        config.supportedConfigIds.contains(4) &&
                        config.supportedUpdateRates.contains(1)
                },
        )
    }

    fun checkAvailable(): Boolean {
        if (unavailable) return false
        val available = try {
            adapter.isAvailable()
        } catch (e: Exception) {
            false
        }
        // The flag is sticky, so later calls return false without asking the adapter, and an
        // adapter that throws counts as unavailable.
        if (!available) unavailable = true
        return !unavailable
    }

    suspend fun prepare(): HandshakeResult {
        check(!started)
        started = true
        try {
            check(checkAvailable())
            val ready = engine.awaitAvailability()
            check(checkAvailable() && ready)
            val config = engine.fetchRangingCapabilities()
            requireValid(config)
            val addressBytes = engine.readLocalAddress()
            requireValid(config)
            require(addressBytes.size == 2 || addressBytes.size == 8)
            val address = addressBytes.copyOf(addressBytes.size)
            val fetched = hasChannel
            val frame = if (fetched) engine.fetchComplexChannel() else channel!!
            requireValid(config)
            check(config.supportedChannels.contains(frame.id))
            return HandshakeResult(address, frame, config.supportsBackgroundRanging)
        } catch (e: Exception) {
            // Any failure, including a failed require or check, marks the preparer unavailable and
            // is rethrown as one IllegalStateException with a fixed message.
            unavailable = true
            throw IllegalStateException(UNAVAILABLE_MESSAGE)
        }
    }
}
