package app.discovery;

import kotlin.jvm.functions.Function1;

/** A callback whose kind says what it does with its one argument; kind 23 ignores the reply to an availability event. */
public final class CallbackAdapter implements Function1 {
    public final int kind;

    public CallbackAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Object outcome) {
        return kotlin.Unit.INSTANCE;
    }
}
