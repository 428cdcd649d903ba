package app.discovery

import io.flutter.plugin.common.MethodChannel

/** Waits for the journal drain, then reports the claim only if this plugin is
 * still the current one and still holds an equal claim. */
internal class FindingClaimJob(
    private val session: Journal,
    private val store: FindingPlugin,
    private val claimKey: Map<String, Any?>,
    private val result: MethodChannel.Result,
) {
    suspend fun run() {
        try {
            var drain = session.drain
            if (drain == null) {
                // A closed journal without a drain throws here, the catch swallows it, and the
                // ownership check still answers.
                check(!session.closed)
                drain = session.launchDrain(true)
                session.drain = drain
            }
            drain.await()
        } catch (verificationFailure: Exception) {
            // A failed drain is not reported here; the ownership check below decides.
        }
        // The plugin is compared by identity and the claim by equality, so a replaced plugin or a
        // changed claim reports retired.
        if (FindingPlugin.activeInstance === store && store.claimedArgs == claimKey) {
            result.success(FindingPlugin.withVersion("claimed", claimKey))
        } else result.error("UNAVAILABLE", "Finding claim retired", null)
    }
}
