package app.discovery

class AwaitExecutorJob(
    private val controller: ChannelHolder,
) {
    // Queues a task on the retry executor and suspends until that task signals completion.
    suspend fun run() {
        x5.m_2().also { controller.retryRunner.execute(UnitCallbackRunnable(it, 2)) }.m()
    }
}
