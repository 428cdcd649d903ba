@file:JvmName("g_2")

package h2

import app.connectivity.tracking.b_2
import app.connectivity.tracking.j_2
import androidx.work.Logger
import e2.p
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

/**
 * Log tag for a(), which logs every tracked change but returns only on the first b_2.
 */
val a: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/** Waits for the first [b_2] state tracked for [spec] and returns its code. */
suspend fun a(tracker: j_2, spec: p): Int =
    tracker.g(spec)
        .onEach { Logger.get().debug(a, "Constraints changed for $spec") }
        .filterIsInstance<b_2>()
        .first()
        .a
