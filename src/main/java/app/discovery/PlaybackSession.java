/*
 * Mutable state for one playback session, shared by the main thread and the plugin's executor
 * thread.
 */
package app.discovery;

import android.app.Activity;
import android.media.AudioTrack;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

public final class PlaybackSession {
    public final String id;
    public final Activity activity;
    public boolean scheduled;
    public long position;
    public long threshold;
    /**
     * Holds caller results that finishSession collects while the track is being released.
     */
    public final ArrayList waiters;
    public AudioTrack track;
    public boolean paused;
    public boolean released;
    /**
     * Written by finishSession on the main thread and read by PlaybackTask on the executor.
     */
    public volatile boolean stopping;
    /**
     * finishSession answers this with FALSE and then clears it.
     */
    public MethodChannel.Result pendingResult;
    /**
     * Set by the write call and cleared when its reply is sent, so writes never overlap.
     */
    public boolean writing;
    /**
     * elapsedRealtime by which the drain must be reached; set from the buffer size.
     */
    public long deadline;

    public PlaybackSession(Activity activity, String id) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
        this.id = id;
        this.activity = activity;
        this.waiters = new ArrayList();
    }
}
