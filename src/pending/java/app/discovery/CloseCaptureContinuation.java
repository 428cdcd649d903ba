/*
 * Runs as a one-step coroutine that ends a location capture and answers its pending Flutter call.
 * It stops the tracker's location updates and orientation listener, marks the tracker unavailable
 * and detaches the request from the NavigationController. It then replies once, either with the
 * captured fix merged into the request arguments or with an UNAVAILABLE error.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import adapter.ResourceGate;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CloseCaptureContinuation extends SuspendLambda implements Function1<Object, Object> {

    public final NavigationController owner;
    public final PendingRequest request;

    public CloseCaptureContinuation(PendingRequest pendingRequest, NavigationController navigationController, Continuation continuation) {
        super(1, continuation);
        this.request = pendingRequest;
        this.owner = navigationController;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each call builds a fresh instance through create and runs its body with Unit. The body
        // has no suspension point, so a normal return is always Unit.
        CloseCaptureContinuation closeCaptureContinuation = (CloseCaptureContinuation) create((Continuation) obj);
        Unit unit = Unit.INSTANCE;
        closeCaptureContinuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Continuation continuation) {
        return new CloseCaptureContinuation(this.request, this.owner, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Exception teardownError;

        try {
            CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
            kotlin.ResultKt.throwOnFailure(obj);
            PendingRequest pendingRequest = this.request;
            LocationTracker tracker = pendingRequest.requireCaptureSession();
            ResourceGate state = tracker.owner;
            NavigationController controller = (NavigationController) state.navigation;
            // The tracker is marked stopped and its last fix and heading are dropped before
            // teardown, whether or not the teardown succeeds.
            tracker.stopped = true;
            tracker.lastFix = null;
            tracker.headingOffset = null;
            teardownError = null;

            // Teardown is skipped once unavailable is set, and unavailable is set only after both
            // removals succeed.
            if (!tracker.unavailable) {
                if (tracker.started) {
                    try {
                        LocationUpdateListener locListener = (LocationUpdateListener) state.locationListener;
                        if (locListener != null) {
                            controller.locationManager.removeUpdates(locListener);
                        }

                        // A listener reference is cleared, and its started flag reset, only when
                        // its removal did not throw.
                        state.locationListener = null;
                        tracker.started = false;
                    } catch (Exception locError) {
                        teardownError = locError;
                    }
                }

                if (tracker.sensorsStarted) {
                    try {
                        OrientationListener orientListener = (OrientationListener) state.orientationListener;
                        if (orientListener != null) {
                            controller.sensorManager.unregisterListener(orientListener);
                        }

                        state.orientationListener = null;
                        tracker.sensorsStarted = false;
                    } catch (Exception orientError) {
                        // Keeps the first error. Sensor teardown is still attempted after a
                        // location error, but its own error is kept only when location teardown
                        // succeeded.
                        if (teardownError == null) {
                            teardownError = orientError;
                        }
                    }
                }

                if (teardownError != null) {
                    // Throwing here leaves unavailable false, so a later run retries the teardown
                    // that failed.
                    throw teardownError;
                }

                tracker.unavailable = true;
            }

            // From here on the tracker must be unavailable; anything else is treated as a broken
            // invariant.
            if (!pendingRequest.requireCaptureSession().unavailable) {
                throw new IllegalStateException("Check failed.");
            }

            Object capturedFix = pendingRequest.overrides;
            boolean cancelled = pendingRequest.cancelled;
            NavigationController navigationController = this.owner;
            RateLimiter reqOptions = pendingRequest.options;
            // Delivery needs a request that was not cancelled, a limiter still waiting, location
            // available, and a captured map holding a fix key. This is decided before
            // discardCapture runs and before the fields are cleared.
            boolean canDeliver = !cancelled && reqOptions.isWaiting()
                    && navigationController.isLocationAvailable() && capturedFix != null
                    && ((Map) capturedFix).containsKey("fix");

            navigationController.discardCapture(pendingRequest, false);

            if (navigationController.activeSession == pendingRequest) {
                navigationController.activeSession = null;
            }

            navigationController.fallbackCallback.cancel();

            MethodChannel.Result result = pendingRequest.result;
            // Result and overrides are cleared before replying, so this request cannot be answered
            // twice through these fields. With no result left, the method simply ends.
            pendingRequest.result = null;
            pendingRequest.overrides = null;

            if (result == null) {
                return Unit.INSTANCE;
            }

            if (canDeliver) {
                Map reqArgs = pendingRequest.arguments;
                Intrinsics.checkNotNull(capturedFix);
                // On equal keys the right-hand map wins, so captured entries override the
                // arguments and the four fixed entries override both. For example, arguments
                // {purpose: localPoint} with overrides {fix: f} reply {purpose, fix: f, version:
                // 1, captured: true, closed: true, requestSequence: n}.
                Map mergedFix = MapsKt.plus(reqArgs, (Map) capturedFix);
                Pair[] entries = new Pair[4];

                Integer version = 1;
                entries[0] = new Pair("version", version);
                entries[1] = new Pair("captured", Boolean.TRUE);
                entries[2] = new Pair("closed", Boolean.TRUE);
                long seq = pendingRequest.requestSequence;
                Long seqObj = seq;
                entries[3] = new Pair("requestSequence", seqObj);

                Map closedMap = MapsKt.mapOf(entries);
                result.success(MapsKt.plus(mergedFix, closedMap));
            } else {
                String errMsg = "Local point capture retired";
                result.error("UNAVAILABLE", errMsg, null);
            }

            return Unit.INSTANCE;
        } catch (Throwable invokeError) {
            throw rethrow(invokeError);
        }
    }

    // Relance une exception vérifiée sans la déclarer.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
