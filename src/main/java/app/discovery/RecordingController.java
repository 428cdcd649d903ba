/*
 * Tracks recording inspection requests and merges a ControllerState with its inspection output
 * into the state map returned to the caller. A stored final state takes precedence. Otherwise the
 * map holds the read key's fields plus released and failed flags. Audio details, and frame details
 * for video, are added only once the recording is released without failure and has track info and
 * a digest. closedState stores a terminal released-and-failed map and releases the state. release
 * clears current and, once nothing is current, drops the controller from the shared
 * activeControllers registry.
 */
package app.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.mp4.recording.AudioTrackInfo;
import app.mp4.recording.InspectOutput;
import app.mp4.recording.RecordingResult;

import io.flutter.plugin.common.MethodChannel;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import player.ControllerState;

public final class RecordingController {
  /**
   * Shared by all controllers and guarded by synchronizing on the map itself.
   */
  public static final IdentityHashMap activeControllers = new IdentityHashMap<>();
  public final Context context;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public ControllerState current;
  public ControllerState last;
  /**
   * When false, sendUnavailableError sends nothing.
   */
  public boolean active = true;

  public RecordingController(Context context) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
  }

  public static Map buildRecordingState(ControllerState state, RecordingResult result) {
    // A final map stored by closedState takes precedence over the live result.
    Map playerState = (Map)state.finalState;
    if (playerState != null) {
        return playerState;
    }

    RecordingReadKey source = (RecordingReadKey)state.key;
    Map result2 = source.toMap();

    boolean released = result != null && result.released;

    result2 = MapsKt.plus(result2, MapsKt.mapOf(
        new Pair("released", released)
    ));

    // A failure recorded on the state or reported by the result both count.
    boolean failed = state.failed || (result != null && result.failed);
    result2 = MapsKt.plus(result2, MapsKt.mapOf(
        new Pair("failed", failed)
    ));

    AudioTrackInfo audio = result != null ? result.info : null;

    // Inspection details are only reported for a released recording that did not fail
    if (!state.failed && result != null && result.released && !result.failed &&
        audio != null && result.sha256 != null) {

      // The audio codec is always reported as audio/mp4a-latm rather than read from the track.
      Map inspected = MapsKt.mapOf(
          new Pair("codec", "audio/mp4a-latm"),
          new Pair("bytes", audio.bytes),
          new Pair("durationUs", audio.durationUs),
          new Pair("sampleRate", audio.sampleRate),
          new Pair("channels", audio.channels),
          new Pair("firstSampleUs", audio.firstSampleUs),
          new Pair("secondSampleUs", audio.secondSampleUs),
          new Pair("endSampleUs", audio.endSampleUs),
          new Pair("sha256", result.sha256)
      );

      result2 = MapsKt.plus(result2, inspected);

      Map videoState;

      // Video keys add a fixed video/avc codec, the frame count, frame timestamps and dimensions,
      // all taken from the same track info.
      if (source.hasVideo()) {
          videoState = MapsKt.mapOf(
              new Pair("videoCodec", "video/avc"),
              new Pair("videoFrames", audio.videoFrames),
              new Pair("firstFrameUs", audio.firstFrameUs),
              new Pair("secondFrameUs", audio.secondFrameUs),
              new Pair("endFrameUs", audio.endFrameUs),
              new Pair("width", audio.width),
              new Pair("height", audio.height)
          );
      } else {
          videoState = MapsKt.emptyMap();
      }

      result2 = MapsKt.plus(result2, videoState);

      return result2;
    }

    return result2;
  }

  public final Map buildRecordingStateOf(ControllerState state) {
    return buildRecordingStateOf(this, state);
  }

  /** The controller's availability under the name the plugin uses. */
  public final boolean getAvailable() {
    return active;
  }

  public final void setAvailable(boolean available) {
    active = available;
  }

  public static Map buildRecordingStateOf(RecordingController controller, ControllerState state) {
    InspectOutput output = (InspectOutput)state.session;
    // With no inspection output, result is null, so only released=false and the state's own failed
    // flag are reported.
    RecordingResult result = output != null ? output.currentResult() : null;
    return buildRecordingState(state, result);
  }

  public final Map closedState(ControllerState state) {
    Map source = ((RecordingReadKey)state.key).toMap();
    source = MapsKt.plus(source, MapsKt.mapOf(
        new Pair("released", Boolean.TRUE),
        new Pair("failed", Boolean.TRUE)
    ));
    // The map is stored before release, so later queries return it unchanged.
    state.finalState = source;
    release(state);
    return (Map)state.finalState;
  }

  public final void attachCompletion(ControllerState state, CompletableFuture completableFuture, MethodChannel.Result result) {
    // The future's completion goes through CompletionListener to a handler that holds this
    // controller, the state and the Flutter result.
    CompletionHandler handler = new CompletionHandler(this, state, result, 0);
    completableFuture.whenComplete(new CompletionListener(handler, 0));
  }

  public final void sendUnavailableError(MethodChannel.Result result, Map map) {
    if (active)
        result.error("INVALID_RECORDING", "Original closed recording unavailable", map);
  }

  public final void release(ControllerState state) {
    // Clears current only when it is this state, so releasing an older state keeps a newer one
    // current.
    if (current == state)
        current = null;

    last = state;

    // The registry entry is removed only once no state is current, under the map's lock.
    if (current == null) {
        IdentityHashMap controllers = activeControllers;

        synchronized(controllers) {
            Unit removed = (Unit)controllers.remove(this);
        }
    }
  }
}
