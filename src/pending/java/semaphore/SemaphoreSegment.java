package semaphore;

import C5.s_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends s_2 {
    /**
     * Sized to SEGMENT_SIZE, the same value f() reports, so the two must stay equal.
     */
    public final AtomicReferenceArray acquiredPermits;

    public SemaphoreSegment(long id, SemaphoreSegment semaphoreSegment, int i) {
        super(id, semaphoreSegment, i);
        this.acquiredPermits = new AtomicReferenceArray(SemaphoreConstants.SEGMENT_SIZE);
    }

    @Override // C5.s_2
    public final void g(int i, b5.h_2 context) {
        this.acquiredPermits.set(i, SemaphoreConstants.CANCELLED);
        h();
    }

    @Override // C5.s_2
    public final int f() {
        return SemaphoreConstants.SEGMENT_SIZE;
    }

    public final String toString() {
        return "SemaphoreSegment[id=" + this.c + ", hashCode=" + hashCode() + ']';
    }
}
