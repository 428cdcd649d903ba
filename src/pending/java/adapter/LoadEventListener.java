/*
 * Callbacks for load and format events, each given the window index and period id they concern
 * plus a J_2 record; load events also carry an E_2.
 */
package adapter;

import java.io.IOException;

public interface LoadEventListener {
    void onDownstreamFormatChanged(int windowIndex, N_2 mediaPeriodId, J_2 loadData);

    void onLoadCompleted(int windowIndex, N_2 mediaPeriodId, E_2 loadEvent, J_2 loadData);

    void onLoadError(int windowIndex, N_2 mediaPeriodId, E_2 loadEvent, J_2 loadData, IOException error, boolean canceled);

    void onLoadStarted(int windowIndex, N_2 mediaPeriodId, E_2 loadEvent, J_2 loadData);

    void onMediaPeriodCreated(int windowIndex, N_2 mediaPeriodId, J_2 loadData);

    void onUpstreamDiscarded(int windowIndex, N_2 mediaPeriodId, E_2 loadEvent, J_2 loadData, int count);
}
