/*
 * Callbacks for load and format events, each given the window index and period id they concern
 * plus a MediaLoadData record; load events also carry a LoadEventInfo.
 */
package adapter;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.IOException;

public interface LoadEventListener {
    void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData loadData);

    void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEvent, MediaLoadData loadData);

    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEvent, MediaLoadData loadData, IOException error, boolean canceled);

    void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEvent, MediaLoadData loadData);

    void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData loadData);

    void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEvent, MediaLoadData loadData, int count);
}
