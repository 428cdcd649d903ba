package handlers

/**
 * Receives indexed values posted through ActionTask's default kind: [handler] is called on the
 * posting thread's looper with the index and the value.
 */
class Dispatcher(@JvmField val handler: (Int, Any?) -> Any?)
