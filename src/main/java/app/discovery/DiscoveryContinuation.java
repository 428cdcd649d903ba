/*
 * Keeps the resume value and label for DiscoveryWorker.runDiscovery; invokeSuspend stores the
 * value, sets the top bit of label and calls runDiscovery again with this object.
 */
package app.discovery;

import fr.talremex.nonetchat.DiscoveryWorker;

public final class DiscoveryContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public Object result;
    public int label;
    public final DiscoveryWorker worker;

    public DiscoveryContinuation(DiscoveryWorker discoveryWorker, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.worker = discoveryWorker;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return this.worker.runDiscovery(this);
    }
}
