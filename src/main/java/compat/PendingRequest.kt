package compat

/** The navigation handler's name for the attempt-keyed release runner. */
typealias PendingRequest = concurrency.CoroutineSlot
