package app.discovery

import kotlin.coroutines.Continuation

/**
 * The UWB permission gate's wait for one turn of the main looper, so that a permission result
 * already posted there is handled first.
 */
class UwbPermissionWork(private val plugin: FindingPlugin, completion: Continuation<*>?) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        plugin.yieldToMainLooper()
        return Unit
    }
}
