/*
 * Implements Timeline over TimeSegments kept sorted by start, where each segment covers start up
 * to its exclusive end and an end of TIME_UNSET leaves it open. addSorted keeps the order, and the
 * queries scan linearly, using findIndexAfter so that the entry just before its index is the only
 * one that can cover a time. Each method casts the entries to the type it needs, TimeSegment or
 * TrackerEntry.
 */
package app.connectivity.tracking

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import app.ble.dispatch.TrackerSet
import androidx.media3.common.util.Assertions
import closures.ClosureLists
import closures.EmptyFileClosure
import closures.FileClosure
import controllers.ConditionTracker
import controllers.NetworkTracker
import controllers.ProxyTracker
import controllers.TrackerEntry
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.distinctUntilChanged
import segments.TimeSegment
import specs.FragmentEntry
import timeline.Timeline

// Marks a start or end time that is not set.
private const val TIME_UNSET = -9223372036854775807L

/**
 * Keeps time segments sorted by their start time. When built from a [TrackerSet], the list holds
 * the trackers whose states [observeMatching] combines instead.
 */
class TrackedTimeline() : Timeline {
    var entries: ArrayList<Any> = ArrayList()

    /**
     * Entry order sets priority in observeMatching. From API 28 on, one ConnectivityTracker
     * replaces the four network trackers, and only older versions read networkTracker, which
     * throws NullPointerException if it is null.
     */
    constructor(trackers: TrackerSet) : this() {
        val trackerList = arrayListOf<Any>(
            ConditionTracker(trackers.stateTracker, 0),
            ConditionTracker(trackers.dataTracker),
            ConditionTracker(trackers.cacheTracker, 4),
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val manager = trackers.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            trackerList.add(ConnectivityTracker(manager))
        } else {
            val networkTracker = trackers.networkTracker!!
            trackerList.addAll(
                listOf(
                    ConditionTracker(networkTracker, 2),
                    ConditionTracker(networkTracker, 3),
                    NetworkTracker(networkTracker),
                    ProxyTracker(networkTracker),
                )
            )
        }
        entries = trackerList
    }

    /**
     * With [0,10) and [20,30): 5 gives 10, 12 gives 20, 25 gives 30, -3 gives 0, and 35 or an
     * empty list gives Long.MIN_VALUE.
     */
    override fun nextTimeUs(timeUs: Long): Long {
        if (entries.isEmpty()) return Long.MIN_VALUE
        if (timeUs < (entries[0] as TimeSegment).startUs) return (entries[0] as TimeSegment).startUs
        for (i in 1 until entries.size) {
            val startUs = (entries[i] as TimeSegment).startUs
            if (timeUs < startUs) {
                val endUs = (entries[i - 1] as TimeSegment).endUs
                return if (endUs != TIME_UNSET && endUs > timeUs && endUs < startUs) endUs else startUs
            }
        }
        val lastEndUs = (ClosureLists.getLast(entries) as TimeSegment).endUs
        return if (lastEndUs != TIME_UNSET && timeUs < lastEndUs) lastEndUs else Long.MIN_VALUE
    }

    /**
     * With [0,10) and [20,30): 5 returns the first segment's closure, while 12 and -1 return
     * EMPTY.
     */
    override fun getSegment(timeUs: Long): FileClosure {
        val index = findIndexAfter(timeUs)
        if (index == 0) return EmptyFileClosure.EMPTY
        val endUs = (entries[index - 1] as TimeSegment).endUs
        if (endUs != TIME_UNSET && timeUs >= endUs) return EmptyFileClosure.EMPTY
        return (entries[index - 1] as TimeSegment).closure
    }

    /**
     * Scanning from the end inserts after the last entry with an equal or smaller start, so equal
     * starts keep arrival order. With starts 0 and 20, an open segment at 10 returns true for
     * stateOffsetUs 15, but false for 25, since 20 starts at or before 25. An unset start fails
     * checkArgument.
     */
    override fun addSorted(
        segment: TimeSegment,
        stateOffsetUs: Long,
    ): Boolean {
        val startUs = segment.startUs
        Assertions.checkArgument(startUs != TIME_UNSET)
        // True while the new segment covers stateOffsetUs and no later-starting segment already does.
        var isCurrent = startUs <= stateOffsetUs && (segment.endUs == TIME_UNSET || stateOffsetUs < segment.endUs)
        for (i in entries.size - 1 downTo 0) {
            if (startUs >= (entries[i] as TimeSegment).startUs) {
                entries.add(i + 1, segment)
                return isCurrent
            }
            if ((entries[i] as TimeSegment).startUs <= stateOffsetUs) {
                isCurrent = false
            }
        }
        entries.add(0, segment)
        return isCurrent
    }

    override fun clear() = entries.clear()

    /**
     * Returns the latest boundary at or before the given time. With [0,10) and [20,30): 5 gives 0,
     * 15 gives 10, 25 gives 20, 35 gives 30, and -1 gives TIME_UNSET.
     */
    override fun floorTimeUs(atOrBeforeUs: Long): Long {
        if (entries.isEmpty() || atOrBeforeUs < (entries[0] as TimeSegment).startUs) return TIME_UNSET
        for (i in 1 until entries.size) {
            val startUs = (entries[i] as TimeSegment).startUs
            if (atOrBeforeUs == startUs) return startUs
            if (atOrBeforeUs < startUs) {
                val endUs = (entries[i - 1] as TimeSegment).endUs
                return if (endUs != TIME_UNSET && endUs <= atOrBeforeUs) endUs else (entries[i - 1] as TimeSegment).startUs
            }
        }
        val last = ClosureLists.getLast(entries) as TimeSegment
        val lastEndUs = last.endUs
        return if (lastEndUs != TIME_UNSET && atOrBeforeUs >= lastEndUs) lastEndUs else last.startUs
    }

    /**
     * A segment still running at cutoffUs is kept. With [0,10) and [20,30): a cutoff of 5 removes
     * nothing, 15 or 25 removes the first segment, and 35 removes both.
     */
    override fun discardBefore(cutoffUs: Long) {
        val index = findIndexAfter(cutoffUs)
        if (index == 0) return
        val endUs = (entries[index - 1] as TimeSegment).endUs
        val retainCount = if (endUs == TIME_UNSET || endUs >= cutoffUs) index - 1 else index
        // Remove the elements at indexes [0, retainCount).
        entries.subList(0, retainCount).clear()
    }

    /**
     * A segment starting exactly at timeUs falls before the returned index.
     */
    fun findIndexAfter(timeUs: Long): Int {
        for (i in entries.indices) if (timeUs < (entries[i] as TimeSegment).startUs) return i
        return entries.size
    }

    /**
     * combineTransform emits once every matching flow has produced a value, then on each change
     * emits the first non-satisfied state in entry order. distinctUntilChanged drops repeats.
     */
    fun observeMatching(spec: FragmentEntry): Flow<TrackerState> {
        val flows = entries
            .filter { (it as TrackerEntry).matches(spec) }
            .map { (it as TrackerEntry).flowFor(spec.constraints) }
        return combineTransform<TrackerState, TrackerState>(flows) { states -> emitFirstAvailable(states) }
            .distinctUntilChanged()
    }
}
