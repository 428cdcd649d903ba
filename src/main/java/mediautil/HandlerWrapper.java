package mediautil;

import android.os.Handler;

/**
 * A Handler with the post that DispatchTask (app.playback.dispatch) kind 23 uses.
 */
public final class HandlerWrapper {
    public final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable runnable) {
        return this.handler.post(runnable);
    }
}
