/*
 * Holds one fixed-size block of semaphore slots in the linked Segment chain. Each slot is an
 * atomic reference that waiters or markers such as CANCELLED occupy, and the slot count comes from
 * SEGMENT_SIZE.
 */
package semaphore;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.Segment;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends Segment {
    /**
     * Sized to SEGMENT_SIZE, the same value getNumberOfSlots() reports, so the two must stay equal.
     */
    public final AtomicReferenceArray acquiredPermits;

    public SemaphoreSegment(long id, SemaphoreSegment semaphoreSegment, int i) {
        super(id, semaphoreSegment, i);
        this.acquiredPermits = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);
    }

    @Override // Segment
    public final void onCancellation(int i, Throwable cause, CoroutineContext context) {
        // Marks slot i CANCELLED, then calls onSlotCleaned so the base Segment counts one more
        // cleaned slot.
        this.acquiredPermits.set(i, SemaphoreConstants.CANCELLED);
        onSlotCleaned();
    }

    @Override // Segment
    public final int getNumberOfSlots() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    public final String toString() {
        return "SemaphoreSegment[id=" + this.id + ", hashCode=" + hashCode() + ']';
    }
}
