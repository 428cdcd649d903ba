package app.playback.dispatch;

import android.os.Handler;

import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

/**
 * Queues video renderer events on a handler; when there is no handler, every dispatch is dropped.
 */
public final class EventDispatcher {

    public final Handler handler;
    public final VideoRendererEventListener listener;

    /**
     * Type 1 stores the handler and listener as given. Any other type keeps the handler only when
     * a listener exists.
     */
    public EventDispatcher(Handler handler, VideoRendererEventListener listener, int type) {
        switch (type) {
            case 1:
                this.handler = handler;
                this.listener = listener;
                return;
            default:
                // The handler is only kept when there is a listener to notify.
                if (listener != null) {
                    // getClass() throws NullPointerException if the handler is null, so a listener
                    // without a handler fails here.
                    handler.getClass();
                } else {
                    handler = null;
                }
                this.handler = handler;
                this.listener = listener;
                return;
        }
    }

    public void dispatchDecoderCounters(DecoderCounters decoderCounters) {
        // The event is posted to the handler as BackgroundTask kind 4; nothing happens when the handler is null.
        synchronized (decoderCounters) {
        }
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new BackgroundTask(4, this, decoderCounters));
        }
    }

    public void dispatchVideoSizeChanged(VideoSize videoSize) {
        Handler handler = this.handler;
        if (handler != null) {
            // The new size is posted as task 2; nothing happens when the handler is null.
            handler.post(new BackgroundTask(2, this, videoSize));
        }
    }
}
