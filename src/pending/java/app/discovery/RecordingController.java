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

import X4.f_2;
import X4.k_2;
import Y4.t_2;
import Y4.x_2;
import player.ControllerState;

/**
 * Tracks the live recording state and the most recently released one. The controller is removed
 * from the shared activeControllers map once nothing is current.
 */
public final class RecordingController {
  public static final IdentityHashMap activeControllers = new IdentityHashMap<>();
  public final Context context;
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public ControllerState current;
  public ControllerState last;
  public boolean active = true;

  public RecordingController(Context context) {
    m5.i_2.e(context, "context");
    this.context = context;
  }

  /**
   * A stored finalState is returned as is, so after closedState no later result changes what
   * callers see.
   */
  public static Map buildRecordingState(ControllerState state, RecordingResult result) {
    Map playerState = (Map)state.finalState;
    if (playerState != null) {
        return playerState;
    }

    RecordingSource source = (RecordingSource)state.key;
    Map result2 = source.toMap();

    // A null result counts as not released and not failed, unless the state itself is marked
    // failed.
    boolean released = result != null && result.released;

    result2 = x_2.p0(result2, x_2.o0(
        new f_2("released", released)
    ));

    // Failure from either the controller state or the recording result marks the whole recording
    // failed.
    boolean failed = state.failed || (result != null && result.failed);
    result2 = x_2.p0(result2, x_2.o0(
        new f_2("failed", failed)
    ));

    AudioTrackInfo audio = result != null ? result.info : null;

    // Inspection details are only reported for a released recording that did not fail
    if (!state.failed && result != null && result.released && !result.failed &&
        audio != null && result.sha256 != null) {

      Map inspected = x_2.o0(
          new f_2("codec", "audio/mp4a-latm"),
          new f_2("bytes", audio.bytes),
          new f_2("durationUs", audio.durationUs),
          new f_2("sampleRate", audio.sampleRate),
          new f_2("channels", audio.channels),
          new f_2("firstSampleUs", audio.firstSampleUs),
          new f_2("secondSampleUs", audio.secondSampleUs),
          new f_2("endSampleUs", audio.endSampleUs),
          new f_2("sha256", result.sha256)
      );

      result2 = x_2.p0(result2, inspected);

      Map videoState;

      // Video keys are added only for sources with video, and they are read from the same track
      // info as the audio keys.
      if (source.hasVideo()) {
          videoState = x_2.o0(
              new f_2("videoCodec", "video/avc"),
              new f_2("videoFrames", audio.videoFrames),
              new f_2("firstFrameUs", audio.firstFrameUs),
              new f_2("secondFrameUs", audio.secondFrameUs),
              new f_2("endFrameUs", audio.endFrameUs),
              new f_2("width", audio.width),
              new f_2("height", audio.height)
          );
      } else {
          videoState = t_2.k;
      }

      result2 = x_2.p0(result2, videoState);

      return result2;
    }

    return result2;
  }

  public static Map buildRecordingStateOf(RecordingController controller, ControllerState state) {
    InspectOutput output = (InspectOutput)state.session;
    RecordingResult result = output != null ? output.currentResult() : null;
    return buildRecordingState(state, result);
  }

  /**
   * Records a final map marked both released and failed, then releases the state. Later
   * buildRecordingState calls return this stored map.
   */
  public final Map closedState(ControllerState state) {
    Map source = ((RecordingSource)state.key).toMap();
    source = x_2.p0(source, x_2.o0(
        new f_2("released", Boolean.TRUE),
        new f_2("failed", Boolean.TRUE)
    ));
    state.finalState = source;
    release(state);
    return (Map)state.finalState;
  }

  public final void attachCompletion(ControllerState state, CompletableFuture completableFuture, MethodChannel.Result result) {
    CompletionHandler handler = new CompletionHandler(this, state, result, 0);
    completableFuture.whenComplete(new CompletionListener(handler, 0));
  }

  public final void sendUnavailableError(MethodChannel.Result result, Map map) {
    // No error reaches the channel once the controller is inactive.
    if (active)
        result.error("INVALID_RECORDING", "Original closed recording unavailable", map);
  }

  /**
   * Only clears current when it is this exact state, so releasing a stale state leaves a newer
   * recording current. last always takes the given state.
   */
  public final void release(ControllerState state) {
    if (current == state)
        current = null;

    last = state;

    if (current == null) {
        IdentityHashMap controllers = activeControllers;

        // The map is static and shared by every controller, so removal holds its lock.
        synchronized(controllers) {
            k_2 removed = (k_2)controllers.remove(this);
        }
    }
  }
}
