/*
 * Two-argument function bound to a plugin, with kind choosing the action. Kind 2 takes a delay in
 * milliseconds and a Runnable and posts the Runnable on the LocalMediaPlugin's main handler: the
 * recording coordinator's scheduler.
 */
package app.functions;

import app.discovery.LocalMediaPlugin;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class BoundFunction implements Function2 {
    public final int kind;
    public final Object target;

    public BoundFunction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.kind) {
            case 2: {
                long delay = ((Number) first).longValue();
                Runnable task = (Runnable) second;
                ((LocalMediaPlugin) this.target).mainHandler.postDelayed(task, delay);
                return Unit.INSTANCE;
            }
            default:
                throw new IllegalArgumentException("Unknown BoundFunction kind " + this.kind);
        }
    }
}
