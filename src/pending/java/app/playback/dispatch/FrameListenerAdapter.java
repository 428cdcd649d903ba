/*
 * Turns video output callbacks into player updates. The first rendered frame is reported to the
 * player's event dispatcher with the surface and a timestamp. Enabling a renderer wakes the
 * player's wakeup listener, and disabling one records a dropped-frame update while a surface is
 * attached.
 */
package app.playback.dispatch;

import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.Renderer;

public final class FrameListenerAdapter implements VideoListener {
    public final FragmentEntry player;

    public FrameListenerAdapter(FragmentEntry player) {
        this.player = player;
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public final void onFirstFrameRendered() {
        Surface surface = this.player.displaySurface;
        if (surface != null) {
            EventDispatcher eventDispatcher = this.player.eventDispatcher;
            Handler handler = eventDispatcher.handler;
            if (handler != null) {
                // The time is read before posting, so the reported timestamp is when the frame was
                // seen. With no handler, the event is skipped but the flag below is still set.
                long elapsedRealtime = SystemClock.elapsedRealtime();
                handler.post(new ChannelState(eventDispatcher, surface, elapsedRealtime, 0));
            }
            this.player.renderedFirstFrame = true;
        }
    }

    @Override
    public final void onRendererEnabled() {
        Renderer.WakeupListener wakeupListener = this.player.wakeupListener;
        if (wakeupListener != null) {
            wakeupListener.onWakeup();
        }
    }

    @Override
    public final void onRendererDisabled() {
        FragmentEntry player = this.player;
        if (player.displaySurface != null) {
            player.updateDroppedFrames(0, 1);
        }
    }
}
