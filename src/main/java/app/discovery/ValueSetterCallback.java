/*
 * Passes a Boolean argument to target.complete and returns Unit.INSTANCE; all three kinds behave the same way.
 */
package app.discovery;

public final class ValueSetterCallback implements kotlin.jvm.functions.Function1 {
    public final kotlinx.coroutines.CompletableDeferred target;
    public final int kind;

    public ValueSetterCallback(kotlinx.coroutines.CompletableDeferred job, int kind) {
        this.kind = kind;
        this.target = job;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                // getClass() forces a NullPointerException on a null argument before the cast.
                obj.getClass();
                Boolean value = (Boolean) obj;
                target.complete(value);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                obj.getClass();
                Boolean result = (Boolean) obj;
                target.complete(result);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                obj.getClass();
                Boolean value = (Boolean) obj;
                target.complete(value);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
