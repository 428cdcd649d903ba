/*
 * Carries one of several deferred jobs, picked by kind, in generic context, payload, extra and
 * flag fields. Kind 0 answers a secure-storage request and kind 1 hands a storage request to
 * RadioPlugin. Kind 2 polls playback completion for a session. Any other kind registers a media
 * metrics listener and records its log session id. Each constructor fixes the field layout that
 * its case casts back, so a mismatched kind fails with ClassCastException.
 */
package app.discovery;

import android.content.Context;
import android.media.metrics.LogSessionId;
import android.os.SystemClock;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ExecutorService;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object context;
    public final boolean flag;
    public final Object payload;
    public final Object extra;

    /**
     * Kind 2 layout: session in context, plugin in payload, the expected duration in extra and
     * localOnly in flag.
     */
    public TaskRunnable(PlaybackSession session, TalkiePcmPlugin plugin, Long expectedDuration, boolean localOnly) {
        kind = 2;
        this.context = session;
        this.payload = plugin;
        this.extra = expectedDuration;
        this.flag = localOnly;
    }

    public TaskRunnable(Object context, boolean flag, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.context = context;
        this.flag = flag;
        this.payload = payload;
        this.extra = extra;
    }

    public TaskRunnable(boolean clear, RadioPlugin plugin, ExecutorService executor, MethodChannel.Result result) {
        kind = 0;
        this.flag = clear;
        this.context = plugin;
        this.payload = executor;
        this.extra = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ExecutorService passedExecutor = (ExecutorService) payload;
                MethodChannel.Result r = (MethodChannel.Result) extra;
                // Succeeds only when clearing was asked for and the executor captured at
                // scheduling is still the plugin's current executor. A replaced executor
                // marks the request as stale.
                if (flag && ((RadioPlugin) context).executor == passedExecutor) {
                    r.success(null);
                } else {
                    r.error("UNAVAILABLE", "Secure storage unavailable", null);
                }
                return;
            }
            case 1:
                RadioPlugin.allocateStorage((RadioPlugin) context, flag, (Long) payload, (MethodChannel.Result) extra);
                return;
            case 2: {
                final PlaybackSession session = (PlaybackSession) context;
                TalkiePcmPlugin plugin = (TalkiePcmPlugin) payload;
                Long expectedDuration = (Long) extra;
                boolean localOnly = flag;
                TalkiePcmPlugin current = TalkiePcmPlugin.instance;
                MethodChannel.Result pending = session.pendingResult;
                // With no pending result the session has already been answered, so nothing
                // happens.
                if (pending != null) {
                    // A session the plugin no longer owns, a null expected duration, or a passed
                    // deadline when not localOnly ends the session through finish.
                    if (plugin.isActiveSession(session) && expectedDuration != null && (localOnly || SystemClock.elapsedRealtime() < session.deadline)) {
                        if (localOnly) {
                            session.pendingResult = null;
                            pending.success(Boolean.TRUE);
                        } else {
                            // poll again shortly until the deadline passes
                            plugin.mainHandler.postDelayed(new PlaybackTask(session, plugin, 0), 20L);
                        }
                    } else {
                        plugin.finishSession(session, null);
                    }
                }
                return;
            }
            default: {
                Context context2 = (Context) context;
                boolean keepRecording = flag;
                androidx.media3.exoplayer.ExoPlayer player = (androidx.media3.exoplayer.ExoPlayer) payload;
                androidx.media3.exoplayer.analytics.PlayerId session = (androidx.media3.exoplayer.analytics.PlayerId) extra;
                androidx.media3.exoplayer.analytics.MediaMetricsListener listener = androidx.media3.exoplayer.analytics.MediaMetricsListener.create(context2);
                if (listener == null) {
                    androidx.media3.common.util.Log.w("ExoPlayerImpl", "MediaMetricsService unavailable.");
                    return;
                }
                if (keepRecording) {
                    player.addAnalyticsListener(listener);
                }
                LogSessionId sessionId = listener.getLogSessionId();
                // The id update is made while holding the session's monitor, so it cannot
                // interleave with other code synchronized on that object.
                synchronized (session) {
                    session.setLogSessionId(sessionId);
                }
                return;
            }
        }
    }
}
