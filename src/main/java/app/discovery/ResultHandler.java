package app.discovery;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CompletableDeferred;

public final class ResultHandler implements Function1 {
    public final int kind;
    public final CompletableDeferred target;

    public ResultHandler(CompletableDeferred sink, int kind) {
        this.kind = kind;
        this.target = sink;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object result) {
        int i = this.kind;
        Boolean value = (Boolean) result;
        // All three kind values do the same thing and pass the Boolean to target.complete. Any
        // non-Boolean result fails the cast.
        switch (i) {
            case 0:
                this.target.complete(value);
                return Unit.INSTANCE;
            case 1:
                this.target.complete(value);
                return Unit.INSTANCE;
            default:
                this.target.complete(value);
                return Unit.INSTANCE;
        }
    }
}
