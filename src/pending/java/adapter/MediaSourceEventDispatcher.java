/*
 * Turns load and format notifications for one window index and period id into events and delivers
 * each one to every registered listener. Each public method packs its arguments into a J_2 record,
 * converting times through g0.D_2.b0, wraps it in an event object with this dispatcher and passes
 * it to dispatchEvent. dispatchEvent pairs the event with each listener's b field in a branch-0
 * DispatchTask, whose run calls the event's accept with it, and hands that task to g0.D_2.S
 * together with the listener's a field.
 */
package adapter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaSourceEventDispatcher {
    public final CopyOnWriteArrayList<W_2> listeners;
    public final N_2 mediaPeriodId;
    public final int windowIndex;

    public MediaSourceEventDispatcher(CopyOnWriteArrayList<W_2> listeners, int windowIndex, N_2 mediaPeriodId) {
        this.listeners = listeners;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }

    public void dispatchEvent(g0.g_2 event) {
        // The copy-on-write list's iterator walks a snapshot, so listeners added or removed during
        // dispatch do not change this pass.
        Iterator<W_2> it = this.listeners.iterator();
        while (it.hasNext()) {
            W_2 next = it.next();
            g0.D_2.S(next.a, new DispatchTask(0, event, next.b));
        }
    }

    public final void dispatchDownstreamFormatChanged(int trackType, long startTime, long endTime) {
        J_2 loadData = new J_2(1, trackType, null, 3, null, g0.D_2.b0(startTime), g0.D_2.b0(endTime));
        N_2 periodId = this.mediaPeriodId;
        // Format-change events need a period id; without one this throws before any listener is
        // told.
        Objects.requireNonNull(periodId);
        dispatchEvent(new U_2(this, periodId, loadData));
    }

    public final void dispatchLoadCompleted(E_2 loadEvent, int dataType, int trackType, d0.p_2 format, int selectionReason, Object selectionData, long startTime, long endTime) {
        J_2 loadData = new J_2(dataType, trackType, format, selectionReason, selectionData, g0.D_2.b0(startTime), g0.D_2.b0(endTime));
        dispatchEvent(new S_2(this, loadEvent, loadData, 1));
    }

    public final void dispatchLoadError(E_2 loadEvent, int dataType, IOException error, boolean canceled) {
        // The short overloads fill the track fields with -1, null and 0 and pass
        // -9223372036854775807 for both times.
        dispatchLoadError(loadEvent, dataType, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L, error, canceled);
    }

    public final void dispatchLoadStarted(E_2 loadEvent, int dataType) {
        dispatchLoadStarted(loadEvent, dataType, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }

    public final void dispatchUpstreamDiscarded(E_2 loadEvent, int dataType, int trackType, d0.p_2 format, int selectionReason, Object selectionData, long startTime, long endTime, int count) {
        J_2 loadData = new J_2(dataType, trackType, format, selectionReason, selectionData, g0.D_2.b0(startTime), g0.D_2.b0(endTime));
        dispatchEvent(new Q_2(this, loadEvent, loadData, count));
    }

    public final void dispatchLoadError(E_2 loadEvent, int dataType, int trackType, d0.p_2 format, int selectionReason, Object selectionData, long startTime, long endTime, IOException error, boolean canceled) {
        J_2 loadData = new J_2(dataType, trackType, format, selectionReason, selectionData, g0.D_2.b0(startTime), g0.D_2.b0(endTime));
        dispatchEvent(new T_2(this, loadEvent, loadData, error, canceled));
    }

    public final void dispatchLoadStarted(E_2 loadEvent, int dataType, int trackType, d0.p_2 format, int selectionReason, Object selectionData, long startTime, long endTime) {
        J_2 loadData = new J_2(dataType, trackType, format, selectionReason, selectionData, g0.D_2.b0(startTime), g0.D_2.b0(endTime));
        dispatchEvent(new S_2(this, loadEvent, loadData, 0));
    }

    public final void dispatchMediaPeriodCreated(int trackType, d0.p_2 format, int selectionReason, Object selectionData, long time) {
        // Only the start time is converted; the end time is the same fixed constant that the short
        // overloads pass.
        J_2 loadData = new J_2(1, trackType, format, selectionReason, selectionData, g0.D_2.b0(time), -9223372036854775807L);
        dispatchEvent(new P(0, this, loadData));
    }
}
