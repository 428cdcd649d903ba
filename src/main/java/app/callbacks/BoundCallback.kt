package app.callbacks

/** LocalMediaPlugin's name for the one-argument callbacks of semaphore.Callback (kind 6 removes a posted task). */
typealias BoundCallback = semaphore.Callback
