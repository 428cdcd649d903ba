/*
 * Runs a completion step chosen by kind with a boolean outcome: finishing an AwareConnection
 * close, finishing a FileDownload, or updating a VideoPlayer's play-when-ready flag.
 */
package app.discovery;

import common.LogTags;
import kotlin.jvm.functions.Function1;
import player.PlaybackEvent;
import player.VideoPlayer;
import player.VideoSink;
import video.render.EventDispatcher;

import java.util.ArrayList;

public final class DispatchTask2 implements Runnable {
    public final boolean flag;
    public final int kind;
    public final Object target;

    public DispatchTask2(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean flag = this.flag;
        Object target = this.target;
        switch (kind) {
            case 0:
                AwareConnection awareConnection = (AwareConnection) target;
                awareConnection.closeStarted = false;
                ArrayList arrayList = awareConnection.pendingCallbacks;
                // Only a true outcome marks the connection finished and unlinks it, and only if
                // the controller still points at this connection, so a newer link is left alone.
                if (flag) {
                    awareConnection.finished = true;
                    AwareController awareController = awareConnection.plugin;
                    if (awareController.link == awareConnection) {
                        awareController.link = null;
                    }
                }
                // Copy the callbacks first so the list can be cleared before they run
                Iterable callbacks = kotlin.collections.CollectionsKt.toList(arrayList);
                arrayList.clear();
                for (Function1 callback : (Iterable<Function1>) callbacks) {
                    // Every pending callback gets the same outcome, whether or not the connection
                    // was finished.
                    callback.invoke(Boolean.valueOf(flag));
                }
                return;
            case 1:
                FileDownload.finish((FileDownload) target, flag);
                return;
            default:
                VideoSink videoSink = ((EventDispatcher) target).listener;
                String tag = LogTags.TAG;
                VideoPlayer videoPlayer = videoSink.player;
                // The flag is written and event 23 is sent only when the value changes, so
                // repeated requests with the same value send no duplicate events.
                if (videoPlayer.playWhenReady != flag) {
                    videoPlayer.playWhenReady = flag;
                    videoPlayer.listeners.sendEvent(23, new PlaybackEvent(2, flag));
                    return;
                }
                return;
        }
    }
}
