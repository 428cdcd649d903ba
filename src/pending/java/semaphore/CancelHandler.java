/*
 * Three cancellation actions share one Function3 and are chosen by kind. Kind 0 clears a
 * Semaphore's owner and releases a permit, kind 1 cancels a SemaphoreNode, and any other kind
 * passes the first argument, as a Throwable, to a Callback; the other two arguments are unused.
 */
package semaphore;

import kotlin.jvm.functions.Function3;

/**
 * Cancellation handlers for semaphore waiters, selected by kind.
 */
public final class CancelHandler implements Function3 {
    public final int kind;
    public final Object target;

    public CancelHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // Function3
    public final Object invoke(Object obj, Object p1, Object p2) {
        switch (this.kind) {
            case 0: {
                Semaphore semaphore = (Semaphore) this.target;
                // The owner is cleared before release, so the returned permit is not left recorded
                // against the cancelled waiter.
                Semaphore.OWNER.set(semaphore, null);
                semaphore.release(null);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                SemaphoreNode semaphoreNode = (SemaphoreNode) this.target;
                semaphoreNode.cancel();
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Callback callback = (Callback) this.target;
                // The first argument must be a Throwable or null, or the cast fails.
                callback.invoke((Throwable) obj);
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    public CancelHandler(Semaphore semaphore, CancellableContinuationWrapper wrapper) {
        this.kind = 0;
        this.target = semaphore;
    }
}
