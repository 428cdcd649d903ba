/*
 * Runs one of two jobs, chosen by mode, with its untyped fields cast to match. Mode 0 passes
 * target, enabled, session and lock to RadioPlugin.allocateStorage as a RadioPlugin, flag, Long
 * and Result. Any other mode treats them as Context, flag, ExoPlayer and PlayerId and wires up
 * platform media metrics.
 */
package app.discovery;

import android.content.Context;
import android.media.metrics.LogSessionId;

import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.exoplayer.analytics.MediaMetricsListener;
import androidx.media3.exoplayer.analytics.PlayerId;

import io.flutter.plugin.common.MethodChannel;

public final class MetricsTask implements Runnable {
    public final int mode;
    public final boolean enabled;
    public final Object lock;
    public final Object session;
    public final Object target;

    public MetricsTask(Object obj, boolean z, Object obj2, Object obj3, int i) {
        this.mode = i;
        this.target = obj;
        this.enabled = z;
        this.session = obj2;
        this.lock = obj3;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                RadioPlugin.allocateStorage((RadioPlugin) this.target, this.enabled, (Long) this.session, (MethodChannel.Result) this.lock);
                return;
            default:
                Context context = (Context) this.target;
                boolean z = this.enabled;
                ExoPlayer player = (ExoPlayer) this.session;
                PlayerId sessionHolder = (PlayerId) this.lock;
                MediaMetricsListener metricsListener = MediaMetricsListener.create(context);
                // When create returns null, only a warning is logged, and neither the listener nor
                // the session id is set.
                if (metricsListener == null) {
                    Log.w("ExoPlayerImpl", "MediaMetricsService unavailable.");
                    return;
                }
                // enabled decides only whether the listener joins the player's analytics; the log
                // session id below is set either way.
                if (z) {
                    AnalyticsCollector collector = player.getAnalyticsCollector();
                    collector.addListener(metricsListener);
                }
                LogSessionId i = metricsListener.getLogSessionId();
                // The write holds the PlayerId's own monitor, so it is serialized with any other
                // code that synchronizes on that object.
                synchronized (sessionHolder) {
                    sessionHolder.setLogSessionId(i);
                }
                return;
        }
    }
}
