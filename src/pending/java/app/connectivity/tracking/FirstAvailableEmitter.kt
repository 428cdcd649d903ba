package app.connectivity.tracking

import kotlinx.coroutines.flow.FlowCollector

// Emits the first state that differs from SatisfiedState, or SatisfiedState when every state matches it.
internal suspend fun FlowCollector<TrackerState>.emitFirstAvailable(trackers: Array<TrackerState>) {
    // Stays SatisfiedState when the array is empty.
    var dataOut: TrackerState = SatisfiedState
    // Array order sets priority, so the earliest unsatisfied tracker wins and later ones are
    // ignored.
    for (source in trackers) {
        if (source != SatisfiedState) {
            dataOut = source
            break
        }
    }
    emit(dataOut)
}
