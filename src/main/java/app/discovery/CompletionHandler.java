package app.discovery;

import app.mp4.recording.AudioResult;
import app.mp4.recording.InspectOutput;
import app.mp4.recording.PreviewSession;
import app.mp4.recording.RecordingResult;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import player.ControllerState;

/**
 * Runs on the main thread once an inspection (kind 0, RecordingController) or a preview step
 * (kind 1, PreviewController) has completed. A session that reports itself released is closed:
 * its final state is stored and it becomes the controller's last one. The call, if any, is then
 * answered with the state while the controller is available.
 */
public final class CompletionHandler implements Runnable {
  public final Object controller;
  public final ControllerState state;
  public final MethodChannel.Result result;
  public final int kind;
  public volatile Throwable error;

  public CompletionHandler(Object controller, ControllerState state, MethodChannel.Result result, int kind) {
    this.controller = controller;
    this.state = state;
    this.result = result;
    this.kind = kind;
  }

  @Override
  public void run() {
    if (error != null) {
      state.failed = true;
    }
    if (kind == 0) {
      RecordingController recordings = (RecordingController) controller;
      InspectOutput output = (InspectOutput) state.session;
      RecordingResult current = output != null ? output.currentResult() : null;
      Map map = RecordingController.buildRecordingState(state, current);
      if (state.finalState == null && current != null && current.released) {
        state.finalState = map;
        state.session = null;
        recordings.release(state);
      }
      if (result != null && recordings.active) {
        result.success(map);
      }
      return;
    }
    PreviewController previews = (PreviewController) controller;
    PreviewSession session = (PreviewSession) state.session;
    AudioResult current = session != null ? session.buildStatus() : null;
    Map map = previews.buildPreviewState(state, current);
    if (state.finalState == null && current != null && current.released) {
      state.finalState = map;
      state.session = null;
      previews.releasePreview(state);
    }
    if (result != null && previews.available) {
      result.success(map);
    }
  }
}
