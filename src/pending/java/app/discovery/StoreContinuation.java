/*
 * Keeps the resume value, the label, and a saved flag, filter and bytes for UwbSession.prepare;
 * invokeSuspend stores the value, sets label's top bit and calls prepare again with this object.
 */
package app.discovery;

public final class StoreContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public boolean savedFlag;
    public NetworkFilter savedFilter;
    public byte[] savedBytes;
    public Object result;
    public int label;
    public final UwbSession session;

    public StoreContinuation(UwbSession uwbSession, kotlin.coroutines.jvm.internal.ContinuationImpl completion) {
        super(completion);
        this.session = uwbSession;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.session.prepare(this);
    }
}
