/*
 * Continuation for SerialDispatcher.drainPending: each resume stores the incoming value in result
 * and calls drainPending again with this object, which carries result and label.
 */
package app.discovery;

public final class FeedbackContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final SerialDispatcher outer;
    public Object result;
    public int label;

    public FeedbackContinuation(SerialDispatcher serialDispatcher, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.outer = serialDispatcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks a resumed call for the suspending method.
        this.label |= Integer.MIN_VALUE;
        return this.outer.drainPending(this);
    }
}
