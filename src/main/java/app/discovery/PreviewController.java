/*
 * Main-thread controller for recording previews drawn into a Flutter texture. It merges a
 * ControllerState with its session's status into the state map returned to the caller, and ties a
 * preview's right to run to the attached activity. attachActivity swaps the activity, disposes any
 * pending preview and bumps a generation counter, so isResumedFor refuses work begun under an
 * earlier activity. Lifecycle callbacks dispose the preview on pause or stop and detach on
 * destroy. releasePreview clears the current state and, once none is current, removes this
 * controller from the shared activePreviews registry.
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

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import player.ControllerState;

public final class PreviewController implements androidx.lifecycle.DefaultLifecycleObserver {
  /**
   * Shared by all controllers and guarded by synchronizing on the map itself.
   */
  public static final IdentityHashMap activePreviews = new IdentityHashMap<>();
  public final Context context;
  public final TextureRegistry textureRegistry;
  public final Handler mainHandler;
  /** mainHandler under PreviewSession's name. */
  public final Handler handler;
  /**
   * The preview in progress: cancelPending disposes its session, and releasePreview clears it.
   */
  public ControllerState current;
  public ControllerState last;
  /**
   * Raised on every activity change, so a preview stamped with an older value fails isResumedFor.
   */
  public int generation;
  public Activity activity;
  public Lifecycle lifecycle;
  /**
   * When false, isResumedFor returns false and sendPreviewUnavailableError sends nothing.
   */
  public boolean available = true;

  public PreviewController(Context context, TextureRegistry textureRegistry) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
    this.textureRegistry = textureRegistry;
    mainHandler = new Handler(Looper.getMainLooper());
    handler = mainHandler;
  }

  public final IntentSpec parseIntent(Map args) {
    RecordingReadIntent file = ProxyRecordingUtils.parseFileGrant(args);
    long durationMs = ProxyRecordingUtils.getLongField("durationMs", args);
    // Accepts 1 to 64,800,000 inclusive (1800 × 36000). A value of 0, a negative value or
    // 64,800,001 fails the requirement.
    boolean valid = 1L <= durationMs && durationMs <= 1800L * 36000L;
    if (!valid) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    return new IntentSpec(file, durationMs);
  }

  public final Map buildPreviewState(ControllerState source, AudioResult preview) {
    // A final state stored by initialState takes precedence over the live session status.
    Map lastState = (Map)source.finalState;
    if (lastState != null) {
      return lastState;
    }

    CacheKey key = (CacheKey)source.key;
    PreviewState state = preview != null ? preview.playback : null;

    AudioTrackInfo info = preview != null ? preview.info : null;

    // A failure recorded on the controller state or reported by the session both count.
    boolean failed = source.failed || (preview != null && preview.failed);

    // Ready requires an unreleased, prepared session with track info and a digest. If it is not
    // ready, playing, completed and imageReady are all reported false.
    boolean ready = !failed
        && preview != null
        && !preview.released
        && state != null
        && state.prepared
        && info != null
        && preview.sha256 != null;

    Map base = key.toQueryMap();
    Map flags = MapsKt.mapOf(
        new Pair("released", preview != null && preview.released),
        new Pair("failed", failed),
        new Pair("ready", ready),
        new Pair("playing", ready && state != null && state.playing),
        new Pair("completed", ready && state != null && state.completed),
        new Pair("imageReady", ready && state != null && state.imageReady)
    );

    base = MapsKt.plus(base, flags);

    // When not ready, only the key fields and the flags are returned, with no size, digest or
    // position.
    if (!ready) {
      return base;
    }

    Map sourceInfo = MapsKt.mapOf(
        new Pair("bytes", info.bytes),
        new Pair("sha256", preview.sha256),
        new Pair("durationUs", state.durationUs),
        new Pair("seekLimitUs", state.seekLimitUs),
        new Pair("positionUs", state.positionUs)
    );

    base = MapsKt.plus(base, sourceInfo);

    // Texture id and dimensions are added only for video keys.
    Map videoInfo = key.original.hasVideo()
        ? MapsKt.mapOf(
            new Pair("textureId", preview.textureId),
            new Pair("width", info.width),
            new Pair("height", info.height)
        )
        : MapsKt.emptyMap();

    return MapsKt.plus(base, videoInfo);
  }

  public static Map previewStateOf(PreviewController controller, ControllerState state) {
    PreviewSession session = (PreviewSession)state.session;
    // With no session, preview is null, so ready and all playback flags come out false.
    AudioResult preview = session != null ? session.buildStatus() : null;
    controller.getClass();
    return controller.buildPreviewState(state, preview);
  }

  public final Map previewStateOf(ControllerState state) {
    return previewStateOf(this, state);
  }

  public final void attachActivity(Activity activity) {
    // Must run on the main looper, which keeps the activity, lifecycle and generation fields on a
    // single thread.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Check failed.");
    }

    // Reattaching the same activity keeps the pending preview and the generation unchanged.
    if (this.activity == activity) return;

    // The current preview's session is disposed before the switch.
    cancelPending();

    // Invalidates checks made for the previous activity
    generation++;

    Lifecycle lifecycleObj = lifecycle;
    if (lifecycleObj != null) {
      // The observer is removed first, so the old activity's lifecycle events stop reaching this
      // controller.
      lifecycleObj.removeObserver(this);
    }

    this.activity = activity;

    // A null activity or one that is not a LifecycleOwner leaves lifecycle null, and isResumedFor
    // then returns false.
    if (activity instanceof LifecycleOwner) {
      this.lifecycle = ((LifecycleOwner) activity).getLifecycle();
    } else {
      this.lifecycle = null;
    }

    lifecycleObj = lifecycle;
    if (lifecycleObj != null) {
      lifecycleObj.addObserver(this);
    }
  }

  /** Whether the preview made for this generation may still use the foreground. */
  public final boolean isForeground(int generation) {
    return isResumedFor(generation);
  }

  public final boolean isResumedFor(int generation) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Check failed.");
    }

    Activity currentActivity = activity;
    // For example, a preview stamped with generation 3 is refused after attachActivity has raised
    // the counter to 4.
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
      Lifecycle.State state = vLifecycle.getCurrentState();
      // Only RESUMED passes; STARTED or CREATED return false.
      return state != null && state.compareTo(Lifecycle.State.RESUMED) >= 0;
    }

    return false;
  }

  /**
   * Stores a terminal map marked released and failed, then releases the state. Because
   * buildPreviewState returns finalState first, every later query sees this same map.
   */
  public final Map initialState(ControllerState state) {
    Map base = ((CacheKey)state.key).toQueryMap();

    Map flags = MapsKt.mapOf(
        new Pair("released", Boolean.TRUE),
        new Pair("failed", Boolean.TRUE),
        new Pair("ready", Boolean.FALSE),
        new Pair("playing", Boolean.FALSE),
        new Pair("completed", Boolean.FALSE),
        new Pair("imageReady", Boolean.FALSE)
    );

    base = MapsKt.plus(base, flags);
    state.finalState = base;
    releasePreview(state);

    return (Map)state.finalState;
  }

  public final void attachPreviewCompletion(ControllerState state, CompletableFuture future, MethodChannel.Result result) {
    // The future's completion goes through CompletionListener to a handler that holds this
    // controller, the state and the Flutter result.
    CompletionHandler runnable = new CompletionHandler(this, state, result, 1);
    future.whenComplete(new CompletionListener(runnable, 1));
  }

  public final void sendPreviewUnavailableError(MethodChannel.Result result, Map details) {
    // When the controller is unavailable, no error is sent and the result gets no reply here.
    if (available) {
      result.error("UNAVAILABLE", "Original local recording preview unavailable", details);
    }
  }

  public final void releasePreview(ControllerState state) {
    // Clears current only when it is this state, so releasing an older state keeps a newer preview
    // current.
    if (current == state) {
      current = null;
    }

    last = state;

    // The registry entry is removed only once no preview is current, under the map's lock.
    if (current == null) {
      IdentityHashMap previews = (IdentityHashMap)activePreviews;

      synchronized (previews) {
        Unit unit = (Unit)previews.remove(this);
      }
    }
  }

  public final void cancelPending() {
    ControllerState state = current;
    if (state != null) {
      PreviewSession session = (PreviewSession)state.session;
      if (session != null) {
        // Disposal finishes through the returned future, which is wired up with no Flutter result
        // to answer.
        attachPreviewCompletion(state, session.dispose(), null);
      }
    }
  }

  @Override
  public final void onDestroy(LifecycleOwner owner) {
    // Events from any other lifecycle, such as a replaced activity's, are ignored.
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
