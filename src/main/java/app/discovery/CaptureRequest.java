/*
 * Holds the state of one capture request: its argument map, its owning RateLimiter, and mutable
 * slots for the permit task, the tracker, the pending Flutter result and a coroutine callback. The
 * start time is copied from the owner's lastSequence at construction, and every request starts
 * active.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

import app.playback.dispatch.BackgroundTask;

public final class CaptureRequest {
    public final LinkedHashMap<String, Object> values;
    public final RateLimiter owner;

    public BackgroundTask permit;
    public LocationHeadingTracker capture;
    public Object arguments;
    public MethodChannel.Result result;
    public boolean active;

    public final long startTime;
    public concurrency.CoroutineSlot callback;

    public boolean finished;

    public CaptureRequest(final LinkedHashMap<String, Object> values, final RateLimiter owner) {
        this.values = values;
        this.owner = owner;
        this.startTime = owner.lastSequence;
        this.active = true;
    }

    /**
     * Throws UninitializedPropertyAccessException when capture was never assigned, so callers must
     * set it before reading it.
     */
    public final LocationHeadingTracker getCapture() {
        final LocationHeadingTracker capture = this.capture;
        if (capture == null) {
            Intrinsics.throwUninitializedPropertyAccessException("capture");
            throw null;
        }
        return capture;
    }

    public final boolean isLocalPoint() {
        // A missing purpose key or any other value compares unequal, so it yields false.
        return Intrinsics.areEqual(this.values.get("purpose"), "localPoint");
    }
}
