package app.discovery;

import android.content.Context;
import android.media.metrics.LogSessionId;

import io.flutter.plugin.common.MethodChannel;

/**
 * Mode 0 passes its fields to RadioPlugin.allocateStorage; any other mode reads them as context,
 * flag, player and session holder to register playback metrics.
 */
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
                h0.E_2 player = (h0.E_2) this.session;
                i0.k_2 sessionHolder = (i0.k_2) this.lock;
                i0.i_2 metricsListener = i0.i_2.g(context);
                // Without the metrics service the task logs and stops, leaving the session holder
                // untouched.
                if (metricsListener == null) {
                    d0.a_2.s("ExoPlayerImpl", "MediaMetricsService unavailable.");
                    return;
                }
                if (z) {
                    i0.f_2 collector = player.u;
                    collector.p.a(metricsListener);
                }
                LogSessionId i = metricsListener.i();
                // The session id is set while holding the holder's monitor, so it does not
                // interleave with other code locking the same holder.
                synchronized (sessionHolder) {
                    i0.j_2 sessionIdHolder = sessionHolder.b;
                    sessionIdHolder.a(i);
                }
                return;
        }
    }
}
