/*
 * Connects a recording preview player to a Flutter method channel and ties it to the lifecycle of
 * the hosting Android activity. setActivity swaps the observed lifecycle and bumps generation.
 * isPlayable only lets work through for that generation while the activity is resumed. Pause, stop
 * and destroy events close the current player through awaitFuture. toMap and stateMap turn a
 * PreviewState and the player's snapshot into the flag and media map sent back to Dart.
 * currentState freezes a terminal snapshot, and release detaches the session from current and from
 * the shared sessions map.
 */
package app.discovery;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import adapter.PreviewState;
import app.recording.FrameInfo;
import app.recording.PlaybackInfo;
import app.recording.PreviewPlayer;
import app.recording.PreviewSnapshot;

public final class RecordingPreview implements DefaultLifecycleObserver {
    public final 
    Context context;

    public final 
    TextureRegistry textureRegistry;

    /**
     * Bound to the main looper, so anything posted here runs on the same thread that setActivity
     * and isPlayable require.
     */
    public final 
    Handler handler = new Handler(Looper.getMainLooper());
    public Activity activity;
    public Lifecycle lifecycle;
    public boolean enabled = true;
    /**
     * Bumped on every real activity change. A caller that captured an older value gets false from
     * isPlayable, so work started for an earlier activity is refused.
     */
    public int generation;

    /**
     * current is the session whose player pauseRecording closes; pending is set to whichever
     * session release last detached.
     */
    public PreviewState current;
    public PreviewState pending;

    public RecordingPreview(Context context, TextureRegistry textureRegistry) {
        this.context = context;
        this.textureRegistry = textureRegistry;
    }

    public void setActivity(Activity activity) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Check failed.");
        }
        // Passing the same activity again is a no-op, so there is no pause and no generation bump.
        if (this.activity == activity) {
            return;
        }
        // Pausing comes before the generation bump and the observer swap, so the old activity's
        // player is closed while current still points at it.
        pauseRecording();
        generation++;
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
        this.activity = activity;
        // An activity that is not a LifecycleOwner leaves lifecycle null, and isPlayable then
        // returns false until another activity is set.
        lifecycle = activity instanceof LifecycleOwner lifecycleOwner
                ? lifecycleOwner.getLifecycle() : null;
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    public boolean isPlayable(int expectedGeneration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Check failed.");
        }
        var activity = this.activity;
        if (activity != null
                && enabled
                && generation == expectedGeneration
                && !activity.isFinishing()
                && !activity.isDestroyed()
                && lifecycle != null) {
            Lifecycle.State state = ((LifecycleRegistry) lifecycle).getCurrentState();
            // Only RESUMED compares at or above RESUMED, so an activity that is started but paused
            // returns false.
            return state != null && state.compareTo(Lifecycle.State.RESUMED) >= 0;
        }
        return false;
    }

    public static RecordingRequest getRecordingRequest(final Map<String, Object> map) {
        var intent = app.discovery.DeviceCapabilities.parseIntent(map);
        long duration = app.discovery.DeviceCapabilities.getLong("durationMs", map);
        // Accepts 1 through 64,800,000 inclusive. For example, 0 and 64,800,001 both throw
        // IllegalArgumentException.
        if (duration < 1 || duration >= 64_800_001) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return new RecordingRequest(intent, duration);
    }

    public static Map toMap(PreviewState state, final PreviewSnapshot preview) {
        // A snapshot stored by currentState takes precedence over live player data, so a released
        // session keeps reporting the same terminal map.
        var event = (Map) state.snapshot;
        if (event != null) {
            return event;
        }
        var info = (RecordingInfo) state.info;
        final PlaybackInfo playback = preview != null ? preview.playback : null;
        final FrameInfo frame = preview != null ? preview.frame : null;
        // A player snapshot that reports failed counts the same as an explicit stop request.
        boolean stopRequested = state.stopRequested || preview != null && preview.failed;
        // ready needs every part of a live preview: no stop, an unreleased snapshot, a ready
        // playback, a frame and a digest. playing, completed and imageReady below can only be true
        // when ready is.
        boolean ready = !stopRequested
                && preview != null
                && !preview.released
                && playback != null
                && playback.ready
                && frame != null
                && preview.sha256 != null;
        Map withState = kotlin.collections.MapsKt.plus(
                info.toMap(),
                kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                        new kotlin.Pair("released", preview != null && preview.released),
                        new kotlin.Pair("failed", stopRequested),
                        new kotlin.Pair("ready", ready),
                        new kotlin.Pair("playing", ready
                                && playback != null
                                && playback.playing),
                        new kotlin.Pair("completed", ready
                                && playback != null
                                && playback.completed),
                        new kotlin.Pair("imageReady", ready
                                && playback != null
                                && playback.imageReady)
                })
        );
        // When not ready, bytes, digest, timings and texture are left out entirely rather than
        // sent as nulls.
        if (!ready) {
            return withState;
        }
        Map withPlayback = kotlin.collections.MapsKt.plus(withState, kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                new kotlin.Pair("bytes", frame.bytes),
                new kotlin.Pair("sha256", preview.sha256),
                new kotlin.Pair("durationUs", playback.durationUs),
                new kotlin.Pair("seekLimitUs", playback.seekLimitUs),
                new kotlin.Pair("positionUs", playback.positionUs)
        }));
        // Texture id and frame size are added only for the audioVideo recording kind; every other
        // kind gets an empty map in their place.
        Map media = info.readKey.isAudioVideo()
                ? kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                        new kotlin.Pair("textureId", preview.textureId),
                        new kotlin.Pair("width", frame.width),
                        new kotlin.Pair("height", frame.height)
                })
                : kotlin.collections.MapsKt.emptyMap();
        return kotlin.collections.MapsKt.plus(withPlayback, media);
    }

    public static Map stateMap(RecordingPreview owner, PreviewState state) {
        var player = (PreviewPlayer) state.preview;
        // A session without a player yields a null snapshot, which toMap reports as neither
        // released nor ready.
        PreviewSnapshot snapshot = player != null ? player.currentState() : null;
        return toMap(state, snapshot);
    }

    /**
     * Closes the current session's player and routes the close future through awaitFuture with no
     * channel result to answer. current itself is not cleared here.
     */
    public void pauseRecording() {
        var current = this.current;
        if (current != null) {
            var player = (PreviewPlayer) current.preview;
            if (player != null) {
                awaitFuture(current, player.close(), null);
            }
        }
    }

    public void sendUnavailable(MethodChannel.Result result, Map<String, Object> map) {
        // When the preview is disabled, the result is left untouched.
        if (enabled) {
            result.error("UNAVAILABLE", "Original local recording preview unavailable", map);
        }
    }

    public void awaitFuture(PreviewState state, CompletableFuture future,
                             MethodChannel.Result result) {
        // Completion of the future is handled by a SessionCallback built from this owner, the
        // session and the result, which may be null.
        var callback = new SessionCallback(this, state, result, 1);
        future.whenComplete(new FutureCallback(callback, 1));
    }

    /**
     * current is cleared only if it is this session, but pending always takes the session. The
     * owner is removed from sessions once nothing is current.
     */
    public void release(PreviewState session) {
        if (current == session) {
            current = null;
        }
        pending = session;
        if (current == null) {
            // sessions is static and shared by every instance, so access is guarded by its own
            // monitor.
            synchronized (sessions) {
                sessions.remove(this);
            }
        }
    }

    public Map currentState(PreviewState session) {
        // Marks released and failed true and every playback flag false. Because toMap returns a
        // stored snapshot first, every later state query for this session sees this map.
        session.snapshot = kotlin.collections.MapsKt.plus(
                ((RecordingInfo) session.info).toMap(),
                kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                        new kotlin.Pair("released", Boolean.TRUE),
                        new kotlin.Pair("failed", Boolean.TRUE),
                        new kotlin.Pair("ready", Boolean.FALSE),
                        new kotlin.Pair("playing", Boolean.FALSE),
                        new kotlin.Pair("completed", Boolean.FALSE),
                        new kotlin.Pair("imageReady", Boolean.FALSE)
                })
        );
        release(session);
        return (Map) session.snapshot;
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        // Callbacks from any lifecycle other than the one currently observed are ignored.
        if (owner.getLifecycle() == lifecycle) {
            pauseRecording();
        }
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        if (owner.getLifecycle() == lifecycle) {
            pauseRecording();
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        if (owner.getLifecycle() == lifecycle) {
            // setActivity(null) pauses the player, bumps generation and unregisters this observer.
            setActivity(null);
        }
    }

    /**
     * Keyed by identity, so two owners never collide through equals.
     */
    public static final IdentityHashMap<app.discovery.RecordingPreview, kotlin.Unit> sessions = new IdentityHashMap<>();
}
