/*
 * Continuation for SerialDispatcher.drainPending: each resume stores the incoming value in result
 * and calls drainPending again with this object, which carries result and label.
 */
package app.discovery;

public final class FeedbackContinuation extends g5.c_2 {
    public final SerialDispatcher outer;
    public Object result;
    public int label;

    public FeedbackContinuation(SerialDispatcher serialDispatcher, g5.c_2 completion) {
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
