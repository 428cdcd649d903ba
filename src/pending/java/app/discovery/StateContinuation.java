/*
 * Continuation for EndpointDetails.fetchState. On resumption it stores the incoming value, sets
 * the top bit of label, and re-enters the static fetchState with the fetcher and itself. The
 * request field holds a MainThread value kept on the continuation.
 */
package app.discovery;

import threads.MainThread;

public final class StateContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object value;
    public MainThread request;
    public final EndpointDetails fetcher;
    public int label;

    public StateContinuation(EndpointDetails fetcher, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.fetcher = fetcher;
    }

    @Override
    public final Object invokeSuspend(Object value) {
        this.value = value;
        this.label |= Integer.MIN_VALUE;
        return EndpointDetails.fetchState(this.fetcher, this);
    }
}
