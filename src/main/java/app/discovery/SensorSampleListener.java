/*
 * Feeds samples into a LocationHeadingTracker and calls its updates callback after each accepted
 * sample, so the tracker's consumer hears of every change.
 */
package app.discovery;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/** Receives location fixes (kind 0) and headings (kind 1) for a LocationHeadingTracker. */
public final class SensorSampleListener implements Function1 {
    public final int kind;
    public final LocationHeadingTracker owner;

    public SensorSampleListener(LocationHeadingTracker locationHeadingTracker, int i) {
        this.kind = i;
        this.owner = locationHeadingTracker;
    }

    /** The listeners' entry: a SeekerFix for kind 0, a heading in degrees or null for kind 1. */
    public final void onSample(Object sample) {
        invoke(sample);
    }

    @Override
    public final Object invoke(Object obj) {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                SeekerFix seekerFix = (SeekerFix) obj;
                Intrinsics.checkNotNullParameter(seekerFix, "next");
                LocationHeadingTracker tracker = this.owner;
                // A fix newer than the current clock is refused; storing it would make snapshot
                // see the clock behind the fix and stop the tracker.
                if (tracker.isActive() && seekerFix.isValid() && seekerFix.elapsedNanos <= ((Number) tracker.clock.create()).longValue()) {
                    tracker.lastFix = seekerFix;
                    tracker.updates.invoke();
                }
                return unit;
            // Any kind other than 0 is handled as a heading.
            default:
                Double d = (Double) obj;
                LocationHeadingTracker tracker2 = this.owner;
                if (tracker2.isActive()) {
                    Double d2 = null;
                    // A null or non-finite heading clears headingOffset and still fires updates; a
                    // finite heading is folded into 0 up to 360, e.g. -90 becomes 270 and 725
                    // becomes 5.
                    if (d != null) {
                        if (!(Math.abs(d.doubleValue()) <= Double.MAX_VALUE)) {
                            d = null;
                        }
                        if (d != null) {
                            double doubleValue = d.doubleValue();
                            double d3 = 360;
                            d2 = Double.valueOf(((doubleValue % d3) + d3) % d3);
                        }
                    }
                    tracker2.headingOffset = d2;
                    tracker2.updates.invoke();
                }
                return unit;
        }
    }
}
