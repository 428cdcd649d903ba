/*
 * A continuation frame for JournalTask.awaitCompletion: on resume it stores the result, sets the
 * top bit of label and calls that method again with itself.
 */
package app.discovery;

public final class ContinuationWrapperStream extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final JournalTask owner;
    public Object result;
    public int label;

    public ContinuationWrapperStream(JournalTask owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.awaitCompletion(this);
    }
}
