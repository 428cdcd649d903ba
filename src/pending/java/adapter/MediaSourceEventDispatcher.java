/*
 * Turns load and format notifications for one window index and period id into events and delivers
 * each one to every registered listener. Each public method packs its arguments into a MediaLoadData
 * record, converting times through Util.usToMs, wraps it in an event object with this dispatcher and
 * passes it to dispatchEvent. dispatchEvent pairs the event with each listener's b field in a
 * branch-0 DispatchTask, whose run calls the event's accept with it, and hands that task to
 * Util.postOrRun together with the listener's a field.
 */
package adapter;

import androidx.media3.common.Format;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MediaSourceEventDispatcher {
    public final CopyOnWriteArrayList<W_2> listeners;
    public final MediaSource.MediaPeriodId mediaPeriodId;
    public final int windowIndex;

    public MediaSourceEventDispatcher(CopyOnWriteArrayList<W_2> listeners, int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        this.listeners = listeners;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }

    public void dispatchEvent(Consumer<LoadEventListener> event) {
        // The copy-on-write list's iterator walks a snapshot, so listeners added or removed during
        // dispatch do not change this pass.
        Iterator<W_2> it = this.listeners.iterator();
        while (it.hasNext()) {
            W_2 next = it.next();
            Util.postOrRun(next.a, new DispatchTask(0, event, next.b));
        }
    }

    public final void dispatchDownstreamFormatChanged(int trackType, long startTime, long endTime) {
        MediaLoadData loadData = new MediaLoadData(1, trackType, null, 3, null, Util.usToMs(startTime), Util.usToMs(endTime));
        MediaSource.MediaPeriodId periodId = this.mediaPeriodId;
        // Format-change events need a period id; without one this throws before any listener is
        // told.
        Objects.requireNonNull(periodId);
        dispatchEvent(listener -> listener.onDownstreamFormatChanged(windowIndex, periodId, loadData));
    }

    public final void dispatchLoadCompleted(LoadEventInfo loadEvent, int dataType, int trackType, Format format, int selectionReason, Object selectionData, long startTime, long endTime) {
        MediaLoadData loadData = new MediaLoadData(dataType, trackType, format, selectionReason, selectionData, Util.usToMs(startTime), Util.usToMs(endTime));
        dispatchEvent(listener -> listener.onLoadCompleted(windowIndex, mediaPeriodId, loadEvent, loadData));
    }

    public final void dispatchLoadError(LoadEventInfo loadEvent, int dataType, IOException error, boolean canceled) {
        // The short overloads fill the track fields with -1, null and 0 and pass
        // -9223372036854775807 for both times.
        dispatchLoadError(loadEvent, dataType, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L, error, canceled);
    }

    public final void dispatchLoadStarted(LoadEventInfo loadEvent, int dataType) {
        dispatchLoadStarted(loadEvent, dataType, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }

    public final void dispatchUpstreamDiscarded(LoadEventInfo loadEvent, int dataType, int trackType, Format format, int selectionReason, Object selectionData, long startTime, long endTime, int count) {
        MediaLoadData loadData = new MediaLoadData(dataType, trackType, format, selectionReason, selectionData, Util.usToMs(startTime), Util.usToMs(endTime));
        dispatchEvent(listener -> listener.onUpstreamDiscarded(windowIndex, mediaPeriodId, loadEvent, loadData, count));
    }

    public final void dispatchLoadError(LoadEventInfo loadEvent, int dataType, int trackType, Format format, int selectionReason, Object selectionData, long startTime, long endTime, IOException error, boolean canceled) {
        MediaLoadData loadData = new MediaLoadData(dataType, trackType, format, selectionReason, selectionData, Util.usToMs(startTime), Util.usToMs(endTime));
        dispatchEvent(listener -> listener.onLoadError(windowIndex, mediaPeriodId, loadEvent, loadData, error, canceled));
    }

    public final void dispatchLoadStarted(LoadEventInfo loadEvent, int dataType, int trackType, Format format, int selectionReason, Object selectionData, long startTime, long endTime) {
        MediaLoadData loadData = new MediaLoadData(dataType, trackType, format, selectionReason, selectionData, Util.usToMs(startTime), Util.usToMs(endTime));
        dispatchEvent(listener -> listener.onLoadStarted(windowIndex, mediaPeriodId, loadEvent, loadData));
    }

    public final void dispatchMediaPeriodCreated(int trackType, Format format, int selectionReason, Object selectionData, long time) {
        // Only the start time is converted; the end time is the same fixed constant that the short
        // overloads pass.
        MediaLoadData loadData = new MediaLoadData(1, trackType, format, selectionReason, selectionData, Util.usToMs(time), -9223372036854775807L);
        dispatchEvent(new P(0, this, loadData));
    }
}
