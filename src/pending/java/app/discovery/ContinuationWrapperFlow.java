/*
 * A continuation frame for MultiTaskWorker.getComplexChannel2: on resume it stores the result,
 * sets the top bit of label and calls that method again, passing itself.
 */
package app.discovery;

public final class ContinuationWrapperFlow extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final adapter.MultiTaskWorker owner;
    public Object result;
    public int label;

    public ContinuationWrapperFlow(adapter.MultiTaskWorker owner, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.getComplexChannel2(this);
    }
}
