/*
 * Holds the mutable state of one pending Flutter method call: its arguments, the result still to
 * be answered, the capture tracker and any captured data, plus flags that other code flips as the
 * request moves on.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import adapter.DispatchTask;

public final class PendingRequest {
    public final java.util.LinkedHashMap arguments;
    public boolean cancelled;
    public DispatchTask configState;
    public LocationTracker captureSession;
    public boolean active;
    public MethodChannel.Result result;
    public final long requestSequence;
    public app.config.SessionConfig sessionConfig;
    public final RateLimiter options;
    public Object overrides;

    public PendingRequest(java.util.LinkedHashMap linkedHashMap, RateLimiter requestOptions) {
        this.arguments = linkedHashMap;
        this.options = requestOptions;
        // Copies the limiter's lastSequence once at construction, so later changes to lastSequence
        // leave this request's number unchanged.
        this.requestSequence = requestOptions.lastSequence;
        this.active = true;
    }

    public final LocationTracker requireCaptureSession() {
        LocationTracker locationTracker = this.captureSession;
        if (locationTracker != null) {
            return locationTracker;
        }
        // Throws when no capture session has been assigned yet, instead of returning null.
        Intrinsics.throwUninitializedPropertyAccessException("capture");
        throw null;
    }

    public final boolean isLocalPointPurpose() {
        return Intrinsics.areEqual(this.arguments.get("purpose"), "localPoint");
    }
}
