/*
 * A Flutter plugin that keeps at most one PlaybackSession. It runs all AudioTrack work as
 * PlaybackTask steps on a single-thread executor, and those steps report back on the main thread
 * through mainHandler. Method calls arrive through the channel handler set in onAttachedToEngine.
 * Losing the activity or the engine ends the current session through finishSession. That method
 * answers callers and queues a single track release.
 */
package app.discovery;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TalkiePcmPlugin implements FlutterPlugin, ActivityAware {
    public static TalkiePcmPlugin instance;
    public Activity activity;
    public PlaybackSession session;
    public MethodChannel channel;
    public final Handler mainHandler;
    public final ExecutorService executor;
    /**
     * The pattern text matches a run of 24 characters drawn from ASCII letters, digits, underscore
     * and hyphen.
     */
    public static final kotlin.text.Regex ID_PATTERN = new kotlin.text.Regex("[A-Za-z0-9_-]{24}");

    public TalkiePcmPlugin() {
        Handler handler = new Handler(Looper.getMainLooper());
        this.mainHandler = handler;
        // One thread keeps tasks in submission order, so a release never overlaps a buffer or
        // position read.
        this.executor = Executors.newSingleThreadExecutor();
    }

    public final void finishSession(PlaybackSession playbackSession, MethodChannel.Result result) {
        // A session that is no longer current has nothing to stop, so the caller gets TRUE
        // immediately.
        if (this.session != playbackSession) {
            if (result != null) {
                result.success(Boolean.TRUE);
                return;
            }
            return;
        }
        // stopping is set first so that queued reads return null. The pending poll reply gets
        // FALSE, and the caller's result waits in waiters until the release finishes. The
        // scheduled guard keeps this to one release. For example, two calls leave two waiters but
        // only one kind 1 task.
        playbackSession.stopping = true;
        MethodChannel.Result pending = playbackSession.pendingResult;
        if (pending != null) {
            pending.success(Boolean.FALSE);
        }
        playbackSession.pendingResult = null;
        if (result != null) {
            playbackSession.waiters.add(result);
        }
        if (!playbackSession.scheduled) {
            playbackSession.scheduled = true;
            this.executor.execute(new PlaybackTask(playbackSession, this, 1));
        }
    }

    public final boolean startSession(PlaybackSession playbackSession) {
        // The track was started on the executor; the start holds only while the session is
        // still the active one.
        return isActiveSession(playbackSession);
    }

    public final boolean isActiveSession(PlaybackSession playbackSession) {
        boolean active;
        // All four must hold: a channel is attached, this session is current, it is not stopping
        // and its activity is resumed.
        if (this.channel != null && this.session == playbackSession && !playbackSession.stopping && isActivityResumed(playbackSession.activity)) {
            active = true;
        } else {
            active = false;
        }
        return active;
    }

    public final boolean isActivityResumed(Activity activity) {
        // The activity must be the attached one, not finishing or destroyed, and must hold window
        // focus. Its lifecycle state must also compare at or above RESUMED. An activity that is
        // not an androidx.lifecycle.LifecycleOwner always yields false.
        if (this.activity == activity && !activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus()) {
            androidx.lifecycle.LifecycleOwner owner = null;
            if (activity instanceof androidx.lifecycle.LifecycleOwner) {
                owner = (androidx.lifecycle.LifecycleOwner) activity;
            }
            if (owner != null) {
                androidx.lifecycle.Lifecycle lifecycle = owner.getLifecycle();
                if (lifecycle != null) {
                    androidx.lifecycle.Lifecycle.State state = ((androidx.lifecycle.LifecycleRegistry) lifecycle).getCurrentState();
                    if (state != null && state.compareTo(androidx.lifecycle.Lifecycle.State.RESUMED) >= 0) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onAttachedToActivity(ActivityPluginBinding activityPluginBinding) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
        this.activity = activityPluginBinding.getActivity();
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public final void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        MethodChannel methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.nonetchat/talkie_pcm");
        methodChannel.setMethodCallHandler(new workers.MethodCallRouter(9, this));
        this.channel = methodChannel;
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onDetachedFromActivity() {
        // The activity is cleared before the session is finished, so isActiveSession fails for any
        // poll still in flight.
        this.activity = null;
        PlaybackSession playbackSession = this.session;
        if (playbackSession != null) {
            finishSession(playbackSession, null);
        }
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onDetachedFromActivityForConfigChanges() {
        // A configuration change ends the session just like a full detach.
        onDetachedFromActivity();
    }

    @Override // io.flutter.embedding.engine.plugins.FlutterPlugin
    public final void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(flutterPluginBinding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        // Clearing the channel makes isActiveSession false from here on.
        this.channel = null;
        PlaybackSession playbackSession = this.session;
        // The executor is shut down only when there is no session. Otherwise finishSession queues
        // a release on it, and this path never shuts it down.
        if (playbackSession == null) {
            this.executor.shutdown();
        } else if (playbackSession != null) {
            finishSession(playbackSession, null);
        }
    }

    @Override // io.flutter.embedding.engine.plugins.activity.ActivityAware
    public final void onReattachedToActivityForConfigChanges(ActivityPluginBinding activityPluginBinding) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activityPluginBinding, "binding");
        // Reattaching only stores the new activity. A session ended at detach is not restored.
        onAttachedToActivity(activityPluginBinding);
    }
}
