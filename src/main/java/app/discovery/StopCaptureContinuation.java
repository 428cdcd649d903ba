/*
 * Coroutine body with no suspension points that shuts down a CaptureRequest's
 * LocationHeadingTracker and settles the request. It marks the tracker stopped, drops its last fix
 * and heading offset, removes the location and orientation listeners held in the host
 * ComponentHolder, and sets closed only when both removals succeeded. It then finishes the session
 * with the manager, clears navigation if it pointed at this request, invokes fixSource, and
 * answers the stored result once: with the merged capture values, or with "UNAVAILABLE".
 */
package app.discovery;

import app.plugin.core.ComponentHolder;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/** Stops the capture's native listeners, ends its session and answers the pending call. */
public final class StopCaptureContinuation extends
    kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function1<Object, Object> {
  public final CaptureRequest state;
  public final NavigationChannelHandler manager;
  public StopCaptureContinuation(
      CaptureRequest state, NavigationChannelHandler manager, kotlin.coroutines.Continuation continuation) {
    super(1, continuation);
    this.state = state;
    this.manager = manager;
  }

  @Override public Object invoke(Object continuation) {
    // Each invoke builds a fresh instance through create and runs it to completion with Unit.
    return
        ((StopCaptureContinuation) create((kotlin.coroutines.Continuation) continuation)).invokeSuspend(kotlin.Unit.INSTANCE);
  }

  @Override public kotlin.coroutines.Continuation create(kotlin.coroutines.Continuation completion) {
    return new StopCaptureContinuation(state, manager, completion);
  }

  @Override
  public Object invokeSuspend(
    Object result) {
    kotlin.coroutines.intrinsics.CoroutineSingletons coroutine_suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
    // Rethrows when the coroutine is resumed with a failure instead of a value.
    kotlin.ResultKt.throwOnFailure(result);
    LocationHeadingTracker capture = state.getCapture();
    ComponentHolder holder = capture.host;
    NavigationChannelHandler handler = (NavigationChannelHandler) holder.quaternary;
    capture.stopped = true;
    capture.lastFix = null;
    capture.headingOffset = null;
    // An already closed tracker skips listener removal and goes straight to settling the request.
    if (!capture.closed) {
      // Both listeners are removed even if the first removal fails; the first failure is rethrown.
      Exception failure;
      if (capture.started) {
        try {
          LocationUpdateListener listener = (LocationUpdateListener) holder.secondary;
          if (listener != null) {
            handler.locationManager.removeUpdates(listener);
          }
          // The holder slot and started flag are reset only after removeUpdates returns, so a
          // failed removal leaves them set.
          holder.secondary = null;
          capture.started = false;
          failure = null;
        } catch (Exception e) {
          failure = e;
        }
      } else {
        failure = null;
      }
      if (capture.headingRequested) {
        try {
          OrientationListener listener = (OrientationListener) holder.tertiary;
          if (listener != null) {
            handler.sensorManager.unregisterListener(listener);
          }
          holder.tertiary = null;
          capture.headingRequested = false;
        } catch (Exception e) {
          if (failure == null) {
            failure = e;
          }
        }
      }
      // On a failure, closed stays false and the exception leaves before finishSession, so the
      // stored result is not answered here.
      if (failure != null) {
        throw StopCaptureContinuation.<RuntimeException>sneakyThrow(failure);
      }
      capture.closed = true;
    }
    if (!state.getCapture()
        .closed) {throw new IllegalStateException("Check failed.");}
    Object fixArguments = state.arguments;
    // completeResult is worked out before finishSession and the clearing below. It needs an
    // unfinished local-point request, location access, and arguments that contain a "fix" key.
    boolean completeResult = !state.finished && state
        .isLocalPoint()
        && manager.hasLocationAccess()
        && fixArguments != null
        && ((Map) fixArguments).containsKey("fix");
    manager.finishSession(state, false);
    if (manager.navigation == state) {
      manager.navigation = null;
    }
    manager.fixSource.invoke();
    MethodChannel.Result result2 = state.result;
    // Taking the result and clearing both fields before answering means this path answers the call
    // at most once.
    state.result = null;
    state.arguments = null;
    if (result2 != null) {if (completeResult) {
      kotlin.jvm.internal.Intrinsics.checkNotNull(fixArguments);
      // Later maps win on duplicate keys, so values {"a":1} merged with fix arguments
      // {"a":2,"fix":…} give "a":2, and the fixed entries (version 1, captured, closed,
      // requestSequence from startTime) override both.
      result2.success(kotlin.collections.MapsKt.plus(kotlin.collections.MapsKt.plus(state.values, (Map<String, Object>) fixArguments), kotlin.collections.MapsKt.mapOf(new kotlin.Pair("version", 1), new kotlin.Pair("captured", true), new kotlin.Pair("closed", true), new kotlin.Pair("requestSequence", Long.valueOf(state.startTime)))));
    } else {result2.error("UNAVAILABLE", "Local point capture retired", null);}
    }
    return kotlin.Unit.INSTANCE;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so a checked exception escapes undeclared; the
    // RuntimeException return type only lets callers write throw.
    throw (T) thrown;
  }

}
