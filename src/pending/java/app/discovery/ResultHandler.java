package app.discovery;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import x5.m_2;

public final class ResultHandler implements Function1 {
    public final int kind;
    public final m_2 target;

    public ResultHandler(m_2 sink, int kind) {
        this.kind = kind;
        this.target = sink;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object result) {
        int i = this.kind;
        Boolean value = (Boolean) result;
        // All three kind values do the same thing and pass the Boolean to target.N. Any
        // non-Boolean result fails the cast.
        switch (i) {
            case 0:
                this.target.N(value);
                return Unit.INSTANCE;
            case 1:
                this.target.N(value);
                return Unit.INSTANCE;
            default:
                this.target.N(value);
                return Unit.INSTANCE;
        }
    }
}
