/*
 * Declares resuming with a value and trying acquisition from a suspended continuation.
 */
package semaphore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public interface Resumable {
    void resume(Object obj);

    Object tryAcquire(ContinuationImpl continuation);
}
