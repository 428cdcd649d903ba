package app.discovery;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.mp4.recording.AudioResult;
import app.mp4.recording.AudioTrackInfo;
import app.mp4.recording.PreviewSession;
import app.mp4.recording.PreviewState;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import X4.f_2;
import X4.k_2;
import Y4.t_2;
import Y4.x_2;
import player.ControllerState;

/**
 * Follows the attached activity's lifecycle. Pause and stop dispose the current session, and
 * destroy detaches the activity. generation invalidates resume checks made for an earlier
 * activity.
 */
public final class PreviewController implements androidx.lifecycle.DefaultLifecycleObserver {
  public static final IdentityHashMap activePreviews = new IdentityHashMap<>();
  public final Context context;
  public final TextureRegistry textureRegistry;
  public final Handler mainHandler;
  public ControllerState current;
  public ControllerState last;
  public int generation;
  public Activity activity;
  public Lifecycle lifecycle;
  public boolean available = true;

  public PreviewController(Context context, TextureRegistry textureRegistry) {
    m5.i_2.e(context, "context");
    this.context = context;
    this.textureRegistry = textureRegistry;
    mainHandler = new Handler(Looper.getMainLooper());
  }

  public static IntentSpec parseIntent(Map args) {
    RecordingFile file = ProxyRecordingUtils.parseFileGrant(args);
    long durationMs = ProxyRecordingUtils.getLongField("durationMs", args);
    // 1800 * 36000 = 64,800,000 ms, which is 18 hours. Zero, negative and longer durations are
    // rejected.
    boolean valid = 1L <= durationMs && durationMs <= 1800L * 36000L;
    if (!valid) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    return new IntentSpec(file, durationMs);
  }

  /**
   * A stored finalState wins. ready requires no failure, an unreleased prepared session, track
   * info and a hash. playing, completed and imageReady are forced false unless ready, and
   * position, size and texture keys appear only when ready.
   */
  public static Map buildPreviewState(ControllerState source, AudioResult preview) {
    Map lastState = (Map)source.finalState;
    if (lastState != null) {
      return lastState;
    }

    CacheKey key = (CacheKey)source.key;
    PreviewState state = preview != null ? preview.playback : null;

    AudioTrackInfo info = preview != null ? preview.info : null;

    boolean failed = source.failed || (preview != null && preview.failed);

    boolean ready = !failed
        && preview != null
        && !preview.released
        && state != null
        && state.prepared
        && info != null
        && preview.sha256 != null;

    LinkedHashMap base = key.toQueryMap();
    Map flags = x_2.o0(
        new f_2("released", preview != null && preview.released),
        new f_2("failed", failed),
        new f_2("ready", ready),
        new f_2("playing", ready && state != null && state.playing),
        new f_2("completed", ready && state != null && state.completed),
        new f_2("imageReady", ready && state != null && state.imageReady)
    );

    base = x_2.p0(base, flags);

    if (!ready) {
      return base;
    }

    Map sourceInfo = x_2.o0(
        new f_2("bytes", info.bytes),
        new f_2("sha256", preview.sha256),
        new f_2("durationUs", state.durationUs),
        new f_2("seekLimitUs", state.seekLimitUs),
        new f_2("positionUs", state.positionUs)
    );

    base = x_2.p0(base, sourceInfo);

    // Texture and dimensions are added only when the original source has video.
    Map videoInfo = key.original.hasVideo()
        ? x_2.o0(
            new f_2("textureId", preview.textureId),
            new f_2("width", info.width),
            new f_2("height", info.height)
        )
        : t_2.k;

    return x_2.p0(base, videoInfo);
  }

  public static Map previewStateOf(PreviewController controller, ControllerState state) {
    PreviewSession session = (PreviewSession)state.session;
    AudioResult preview = session != null ? session.buildStatus() : null;
    // Throws NullPointerException when controller is null.
    controller.getClass();
    return buildPreviewState(state, preview);
  }

  /**
   * Main thread only. Reattaching the same activity is a no-op. The pending session is disposed
   * before the generation changes. An activity that is not a LifecycleOwner leaves lifecycle null,
   * which makes isResumedFor return false.
   */
  public final void attachActivity(Activity activity) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Check failed.");
    }

    if (this.activity == activity) return;

    cancelPending();

    // Invalidates checks made for the previous activity
    generation++;

    Lifecycle lifecycleObj = lifecycle;
    if (lifecycleObj != null) {
      lifecycleObj.b(this);
    }

    this.activity = activity;

    if (activity instanceof LifecycleOwner) {
      this.lifecycle = ((LifecycleOwner) activity).getLifecycle();
    } else {
      this.lifecycle = null;
    }

    lifecycleObj = lifecycle;
    if (lifecycleObj != null) {
      lifecycleObj.a(this);
    }
  }

  /**
   * Main thread only. A stale generation, an unavailable controller, a missing, finishing or
   * destroyed activity, or no lifecycle all give false. The lifecycle is cast to
   * LifecycleRegistry, so any other implementation throws ClassCastException.
   */
  public final boolean isResumedFor(int generation) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Check failed.");
    }

    Activity currentActivity = activity;
    if (currentActivity == null
        || !available
        || this.generation != generation
        || currentActivity.isFinishing()
        || currentActivity.isDestroyed()) {
      return false;
    }

    Lifecycle lifecycleObj = lifecycle;
    if (lifecycleObj != null) {
      LifecycleRegistry vLifecycle = (LifecycleRegistry) lifecycleObj;
      Lifecycle.State state = vLifecycle.c;
      return state != null && state.compareTo(Lifecycle.State.RESUMED) >= 0;
    }

    return false;
  }

  /**
   * Stores a final map marked released and failed with every playback flag false, then releases
   * the state. buildPreviewState returns this map afterwards.
   */
  public final Map initialState(ControllerState state) {
    LinkedHashMap base = ((CacheKey)state.key).toQueryMap();

    Map flags = x_2.o0(
        new f_2("released", Boolean.TRUE),
        new f_2("failed", Boolean.TRUE),
        new f_2("ready", Boolean.FALSE),
        new f_2("playing", Boolean.FALSE),
        new f_2("completed", Boolean.FALSE),
        new f_2("imageReady", Boolean.FALSE)
    );

    base = x_2.p0(base, flags);
    state.finalState = base;
    releasePreview(state);

    return (Map)state.finalState;
  }

  public final void attachPreviewCompletion(ControllerState state, CompletableFuture future, MethodChannel.Result result) {
    CompletionHandler runnable = new CompletionHandler(this, state, result, 1);
    future.whenComplete(new CompletionListener(runnable, 1));
  }

  public final void sendPreviewUnavailableError(MethodChannel.Result result, Map details) {
    // Nothing is reported once the controller is unavailable.
    if (available) {
      result.error("UNAVAILABLE", "Original local recording preview unavailable", details);
    }
  }

  /**
   * Only clears current when it is this exact state. last always takes the given state. The shared
   * static map is modified under its lock.
   */
  public final void releasePreview(ControllerState state) {
    if (current == state) {
      current = null;
    }

    last = state;

    if (current == null) {
      IdentityHashMap previews = (IdentityHashMap)activePreviews;

      synchronized (previews) {
        k_2 unit = (k_2)previews.remove(this);
      }
    }
  }

  /**
   * Disposes the current session and attaches completion with a null channel result. Does nothing
   * when there is no current state or session.
   */
  public final void cancelPending() {
    ControllerState state = current;
    if (state != null) {
      PreviewSession session = (PreviewSession)state.session;
      if (session != null) {
        attachPreviewCompletion(state, session.dispose(), null);
      }
    }
  }

  @Override
  public final void onDestroy(LifecycleOwner owner) {
    // Events from a lifecycle other than the tracked one are ignored, so an earlier activity
    // cannot detach the current one.
    if (owner.getLifecycle() == lifecycle) {
      attachActivity(null);
    }
  }

  @Override
  public final void onPause(LifecycleOwner owner) {
    if (owner.getLifecycle() == lifecycle) {
      cancelPending();
    }
  }

  @Override
  public final void onStop(LifecycleOwner owner) {
    if (owner.getLifecycle() == lifecycle) {
      cancelPending();
    }
  }
}
