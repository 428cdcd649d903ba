package app.discovery

/** The body the discovery worker runs under its 30 s timeout. */
internal class ProbeDelayJob {
    /**
     * A timeout or any result other than true ends the pass early.
     */
    suspend fun run() = DiscoveryRuntime.probe.awaitResult()
}
