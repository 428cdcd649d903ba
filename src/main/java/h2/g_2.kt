@file:JvmName("g_2")

package h2

import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.Logger
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

/**
 * Log tag for a(), which logs every tracked change but returns only on the first ConstraintsNotMet.
 */
val a: String = Logger.tagWithPrefix("ConstraintTrkngWrkr")

/** Waits for the first [ConstraintsState.ConstraintsNotMet] state tracked for [spec] and returns its code. */
suspend fun a(tracker: WorkConstraintsTracker, spec: WorkSpec): Int =
    tracker.track(spec)
        .onEach { Logger.get().debug(a, "Constraints changed for $spec") }
        .filterIsInstance<ConstraintsState.ConstraintsNotMet>()
        .first()
        .reason
