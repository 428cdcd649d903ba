/*
 * Both mode branches do the same thing: they invoke the NsdCallback with a null first argument and
 * the stored Throwable, then return Unit.INSTANCE. The mode value never changes the outcome.
 */
package app.discovery;

public final class ExceptionDispatch implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final NsdCallback callback;
    public final Throwable error;

    public ExceptionDispatch(NsdCallback callback, Throwable error, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                Throwable error = this.error;
                this.callback.invoke(null, error);
                break;
            }
            default: {
                Throwable error = this.error;
                this.callback.invoke(null, error);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
