/*
 * Holds a required binding object, a numeric token, three callbacks and a replaceable runnable,
 * with typed getters that present them as a scheduled task's start time, checks, finish callback
 * and posted runnable. Only the runnable can change after construction.
 */
package app.discovery;

public final class ChannelBinding {
    public final Object binding;
    /**
     * The only non-final field: it stays null until setTask is called, so getTask returns null
     * before that.
     */
    public Runnable handle;
    public final kotlin.jvm.functions.Function0 onAttach;
    public final kotlin.jvm.functions.Function0 onDetach;
    public final kotlin.jvm.functions.Function1 onEvent;
    public final long token;

    public ChannelBinding(Object binding, long token, kotlin.jvm.functions.Function0 onAttach, kotlin.jvm.functions.Function0 onDetach, kotlin.jvm.functions.Function1 onEvent) {
        // Only binding is null-checked, and a null throws at once; the callbacks are stored
        // unchecked, so their getters can return null.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binding, "binding");
        this.binding = binding;
        this.token = token;
        this.onAttach = onAttach;
        this.onDetach = onDetach;
        this.onEvent = onEvent;
    }

    // ComponentHolder's polling scheduler keeps its pending task as a binding: the clock reading at
    // the start, the validity and readiness checks, the finish callback and the runnable it posts.
    public final long getStartedAt() {
        return this.token;
    }

    public final kotlin.jvm.functions.Function0<Boolean> getIsValid() {
        // The cast is unchecked because generics are erased, so a callback returning a non-Boolean
        // fails only where its result is used.
        return (kotlin.jvm.functions.Function0<Boolean>) this.onAttach;
    }

    public final kotlin.jvm.functions.Function0<Boolean> getIsReady() {
        return (kotlin.jvm.functions.Function0<Boolean>) this.onDetach;
    }

    public final kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> getOnFinish() {
        return (kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>) this.onEvent;
    }

    public final Runnable getTask() {
        return this.handle;
    }

    public final void setTask(Runnable task) {
        this.handle = task;
    }
}
