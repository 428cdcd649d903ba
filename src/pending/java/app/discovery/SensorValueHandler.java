/*
 * Function1 callback that feeds a LocationTracker, with kind choosing the input. Kind 0 takes a
 * location fix. Any other kind takes a compass heading in degrees. Both paths do nothing unless
 * the tracker is active, store the new value, and then run the tracker's stopTask.
 */
package app.discovery;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SensorValueHandler implements Function1 {
    public final int kind;
    public final LocationTracker owner;
    public SensorValueHandler(LocationTracker owner, int kind){ this.kind = kind;this.owner = owner; }
    @Override public Object invoke(Object arg) {
        switch (kind) { case 0: { LocationFix next = (LocationFix) arg; Intrinsics.checkNotNullParameter(next, "next");LocationTracker tracker = this.owner;
                // Rejects invalid fixes and fixes stamped later than the tracker's clock, so a
                // future timestamp never replaces lastFix.
                if (tracker.isActive() && next.isValid() && next.elapsedNanos <= ((Number)tracker.clock.now()).longValue()) {
                    tracker.lastFix = next;
                    tracker.stopTask.run();
                }

                return Unit.INSTANCE; }
            default: {
                Double degrees = (Double) arg;LocationTracker tracker = this.owner;
                if (tracker.isActive()) {
                    Double normalized = null;
                    if (degrees != null) {
                        // Drops NaN and infinite headings.
                        Double result = Math.abs(degrees.doubleValue()) <= Double.MAX_VALUE ? degrees : null;
                        if (result != null) {
                            double heading = result.doubleValue();
                            double fullTurn = 360.0;
                            // Maps any finite heading into [0, 360). For example, -90 gives (-90 %
                            // 360 + 360) % 360 = 270, and 725 gives 5.
                            normalized = (double) ((heading % fullTurn + fullTurn) % fullTurn);
                        }
                    }

                    // A null or non-finite heading still overwrites the previous offset with null
                    // and still runs stopTask.
                    tracker.headingOffset = normalized;
                    tracker.stopTask.run();
                }

                return Unit.INSTANCE; } }
    }

}
