/*
 * Tells the SurfaceVideoSink held in a MainThread's sink field about a render event: type 0
 * reports the first rendered frame, and any other type reports that the renderer is enabled.
 */
package app.playback.dispatch;

import mainthread.MainThread;

public final class RenderEventTask implements Runnable {
    public final int type;
    public final MainThread target;

    public RenderEventTask(MainThread target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ((SurfaceVideoSink) this.target.sink).listener.onFirstFrameRendered();
                return;
            default:
                ((SurfaceVideoSink) this.target.sink).listener.onRendererEnabled();
                return;
        }
    }
}
