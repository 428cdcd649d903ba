/*
 * Holds a binding together with a timeout value and three callbacks for success, failure and
 * events.
 */
package app.discovery;

import adapter.DispatchTask;

public final class BindingHolder {
    public final Object binding;

    public final long timeoutMillis;

    public final kotlin.jvm.functions.Function0 onSuccess;

    public final kotlin.jvm.functions.Function0 onFailure;

    public final kotlin.jvm.functions.Function1 onEvent;

    /**
     * The only mutable field. The constructor leaves it null, so it can only be set after
     * construction.
     */
    public DispatchTask subscription;
    public BindingHolder(Object binding, long timeoutMillis, kotlin.jvm.functions.Function0 onSuccess, kotlin.jvm.functions.Function0 onFailure, kotlin.jvm.functions.Function1 onEvent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binding, "binding");
        this.binding = binding;
        this.timeoutMillis = timeoutMillis;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onEvent = onEvent;
    }
}
