/*
 * The beacon notice controller under the name the switch classes use (adapter.DispatchTask kind
 * 14, the notice tick; ActionDispatcher kind 3, the teardown answer; CallbackTask kind 0). Its
 * body, BeaconController.kt, stays out of the build because its NoticeScheduler cannot be worked
 * out, so only the members those kinds use are declared here, and the behaviour is left abstract.
 */
package app.discovery;

import android.os.Handler;

public abstract class BeaconNoticeController {
    /** The current notice session; a tick for any other session is stale. */
    public PreviewSession session;

    /** The main-thread handler the notice tick is posted to. */
    public Handler handler;

    public NoticeRestarter noticeRestarter;

    public abstract boolean isNoticeActive(PreviewSession session);

    public abstract boolean matchesNotice(PreviewSession session);

    /** Retires the session (CallbackTask kind 0 calls it when the tick cannot be posted). */
    public abstract void retireSession(PreviewSession session);

    /** The notice tick's name for retireSession. */
    public final void endSession(PreviewSession session) {
        retireSession(session);
    }

    /** Answers the session's pending calls, confirmed or not. */
    public abstract void resolvePending(PreviewSession session, boolean confirmed);

    /** Restarts the beacon notice after its session was torn down. */
    public interface NoticeRestarter {
        void restart();
    }
}
