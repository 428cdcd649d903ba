package semaphore;

import l5.p;

/**
 * Behaves the same as SegmentFactory: builds a segment from an id and its predecessor.
 */
public final class SegmentFactoryRef extends m5.h_2 implements p {
    public static final SegmentFactoryRef INSTANCE = new SegmentFactoryRef(2, SemaphoreConstants.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SegmentFactoryRef(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override // l5.p
    public final Object invoke(Object obj, Object obj2) {
        long id = ((Number) obj).longValue();
        SemaphoreSegment semaphoreSegment = (SemaphoreSegment) obj2;
        int maxSpinCycles = SemaphoreConstants.MAX_SPIN_CYCLES;
        // The third constructor argument is always 0, whatever maxSpinCycles holds.
        return new SemaphoreSegment(id, semaphoreSegment, 0);
    }
}
