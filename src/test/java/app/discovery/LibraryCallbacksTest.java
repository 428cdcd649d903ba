/*
 * Runs the library callbacks that the program's dispatchers carry as kinds of their own: the
 * coroutine handler's cancellation of a delayed resume (ActionDispatcher kind 0), Media3's network
 * type refresh on a connectivity change (SystemEventReceiver kind 4) and the analytics collector's
 * hand-over of its events with their times (PluginCallbacks).
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import androidx.media3.common.C;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import app.dispatch.ActionDispatcher;
import java.util.concurrent.atomic.AtomicReference;
import kotlinx.coroutines.android.HandlerDispatcherKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import player.PluginCallbacks;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallbacksTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void cancellingADelayedResumeRemovesItFromTheDispatchersHandler() {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable resume = () -> { };
        handler.postDelayed(resume, 60_000L);
        new ActionDispatcher(0, HandlerDispatcherKt.from(handler), resume).invoke(null);
        assertFalse(handler.hasCallbacks(resume));
    }

    @Test
    public void aConnectivityChangeRefreshesTheObserversNetworkType() {
        // A fresh observer, whatever an earlier player in this sandbox left behind; nothing has told it
        // a type yet, since the sticky broadcast it waits for is not sent here.
        NetworkTypeObserver.resetForTests();
        NetworkTypeObserver observer = NetworkTypeObserver.getInstance(app);
        assertEquals(C.NETWORK_TYPE_UNKNOWN, observer.getNetworkType());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        new SystemEventReceiver(4, observer).onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(C.NETWORK_TYPE_OFFLINE, observer.getNetworkType());
    }

    @Test
    public void analyticsEventsReachTheListenerWithTheCollectorsEventTimes() {
        ExoPlayer player = new ExoPlayer.Builder(app).build();
        DefaultAnalyticsCollector collector = (DefaultAnalyticsCollector) player.getAnalyticsCollector();
        collector.onPlaybackStateChanged(Player.STATE_BUFFERING);
        AtomicReference<AnalyticsListener.Events> heard = new AtomicReference<>();
        AnalyticsListener listener = new AnalyticsListener() {
            @Override
            public void onEvents(Player eventPlayer, AnalyticsListener.Events events) {
                heard.set(events);
            }
        };
        FlagSet flags = new FlagSet.Builder().add(AnalyticsListener.EVENT_PLAYBACK_STATE_CHANGED).build();
        new PluginCallbacks(0, collector, player).invoke(listener, flags);
        assertTrue(heard.get().contains(AnalyticsListener.EVENT_PLAYBACK_STATE_CHANGED));
        assertSame(player.getCurrentTimeline(), heard.get().getEventTime(AnalyticsListener.EVENT_PLAYBACK_STATE_CHANGED).timeline);
        player.release();
    }
}
