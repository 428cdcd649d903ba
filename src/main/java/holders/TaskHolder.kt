package holders

/**
 * A started UWB client Task together with the ranging session it runs for, kept so that the
 * session's stop can wait for the start to finish. kind and flag tell the call sites apart.
 */
class TaskHolder(val task: Any?, val session: Any?, val kind: Int, val flag: Boolean)
