package app.discovery

import com.google.android.gms.tasks.Task

/**
 * Reads a finished UWB client Task: its result, or the Task's own exception when it failed or
 * was cancelled. kind only tells the call sites apart.
 */
class TaskCallback<T>(val kind: Int) : (Task<T>) -> T {
    override fun invoke(task: Task<T>): T {
        if (task.isCanceled) throw IllegalStateException("UWB task cancelled")
        task.exception?.let { throw it }
        return task.result
    }
}
