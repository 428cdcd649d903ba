/*
 * The names BeaconNoticeController (BeaconController.kt) uses for the classes that stand in the
 * tree under the switch classes' names: its NoticeState is the PreviewSession that
 * adapter.DispatchTask kind 14, CallbackTask kind 0 and ActionDispatcher kind 3 read; its result
 * sender is the plugin's CheckedCallback kind 4 (beaconEnded); its scheduler polls on the plugin's
 * ComponentHolder.
 */
package app.discovery

import adapter.DispatchTask
import app.plugin.core.ComponentHolder

typealias NoticeState = PreviewSession

// The session's fields under the names the controller uses.
var PreviewSession.active: Boolean
    get() = open
    set(value) { open = value }
val PreviewSession.delivered: Boolean get() = started
var PreviewSession.stopTask: DispatchTask?
    get() = timeoutTask
    set(value) { timeoutTask = value }

/** What ActionDispatcher kind 3 calls once a closed notice's service registration is detached. */
fun interface SessionInfo {
    fun restart()
}

/** CheckedCallback kind 4 under the name the controller calls it by: sends beaconEnded to Dart. */
fun CheckedCallback.send(fields: Map<String, Any?>) = invoke(fields)

/**
 * The controller's scheduler, on the plugin's polling ComponentHolder (one task at a time, a probe
 * at once and then every 100 ms through post, for at most 20 s by clock). startBeacon retires the
 * session and reposts the notification without the notice before it starts a task, so a task
 * confirms the notice's withdrawal: it finishes true once neither probe holds (the posted
 * notification no longer matches the notice, and the notice is no longer active), false when the
 * 20 s pass first or the task is cancelled. Each finish hands its outcome and state to expire.
 */
class NoticeScheduler<T : Any>(
    clock: () -> Long,
    post: (Long, Runnable) -> Any?,
    private val expire: (Boolean, T) -> Any?,
) {
    private val holder = ComponentHolder(clock, post, { _: Any? -> }, 11)

    val activeTask: Any? get() = holder.current

    fun start(state: T, shown: () -> Boolean, active: () -> Boolean, onFinish: (Boolean) -> Any?) =
        holder.startTask(state, { true }, { !shown() && !active() }) { confirmed ->
            expire(confirmed, state)
            onFinish(confirmed)
        }

    fun cancel(state: T) = holder.cancelTask(state)
}
