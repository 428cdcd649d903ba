/*
 * Holds a binding together with a timeout value and three callbacks for success, failure and
 * events.
 */
package app.discovery;

import adapter.DispatchTask;

public final class BindingHolder {
    public final Object binding;

    public final long timeoutMillis;

    public final o5.a_2 onSuccess;

    public final o5.a_2 onFailure;

    public final o5.l_2 onEvent;

    /**
     * The only mutable field. The constructor leaves it null, so it can only be set after
     * construction.
     */
    public DispatchTask subscription;
    public BindingHolder(Object binding, long timeoutMillis, o5.a_2 onSuccess, o5.a_2 onFailure, o5.l_2 onEvent) {
        p5.i_2.e(binding, "binding");
        this.binding = binding;
        this.timeoutMillis = timeoutMillis;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onEvent = onEvent;
    }
}
