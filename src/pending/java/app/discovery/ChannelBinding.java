package app.discovery;

/**
 * token is fixed at construction, while handle can be reassigned afterward.
 */
public final class ChannelBinding {
    public final Object binding;
    public D0.f_2 handle;
    public final kotlin.jvm.functions.Function0 onAttach;
    public final kotlin.jvm.functions.Function0 onDetach;
    public final kotlin.jvm.functions.Function1 onEvent;
    public final long token;

    public ChannelBinding(Object binding, long token, kotlin.jvm.functions.Function0 onAttach, kotlin.jvm.functions.Function0 onDetach, kotlin.jvm.functions.Function1 onEvent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binding, "binding");
        this.binding = binding;
        this.token = token;
        this.onAttach = onAttach;
        this.onDetach = onDetach;
        this.onEvent = onEvent;
    }
}
