/*
 * Continuation for EndpointDetails.fetch. On resumption it stores the incoming result, sets the
 * top bit of label with label |= Integer.MIN_VALUE, and calls fetcher.fetch(this) again, returning
 * whatever that call returns.
 */
package app.discovery;

public final class FetchContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public final EndpointDetails fetcher;
    public int label;

    public FetchContinuation(EndpointDetails fetcher, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.fetcher = fetcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.fetcher.fetch(this);
    }
}
