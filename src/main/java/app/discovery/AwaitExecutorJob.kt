package app.discovery

class AwaitExecutorJob(
    private val controller: ChannelHolder,
) {
    // Queues a task on the retry executor and suspends until that task signals completion.
    suspend fun run() {
        kotlinx.coroutines.CompletableDeferred<Unit>().also { controller.retryRunner.execute(UnitCallbackRunnable(it, 2)) }.await()
    }
}
