package app.discovery;

/**
 * token is fixed at construction, while handle can be reassigned afterward.
 */
public final class ChannelBinding {
    public final Object binding;
    public D0.f_2 handle;
    public final l5.a_2 onAttach;
    public final l5.a_2 onDetach;
    public final l5.l_2 onEvent;
    public final long token;

    public ChannelBinding(Object binding, long token, l5.a_2 onAttach, l5.a_2 onDetach, l5.l_2 onEvent) {
        m5.i_2.e(binding, "binding");
        this.binding = binding;
        this.token = token;
        this.onAttach = onAttach;
        this.onDetach = onDetach;
        this.onEvent = onEvent;
    }
}
