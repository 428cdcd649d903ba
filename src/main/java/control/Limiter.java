/*
 * One-argument function whose kind selects what it does. Kind 4 takes the outcome of a close that
 * nobody waits for and drops it. Other kinds are added by the jobs that use them.
 */
package control;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Limiter implements Function1 {
    public final int kind;

    public Limiter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 4:
                return Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("Unknown Limiter kind " + this.kind);
        }
    }
}
