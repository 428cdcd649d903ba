/*
 * Singleton function reference that, given a segment id and the previous segment, builds a new
 * SemaphoreSegment linked after it. It unboxes the id from any Number and passes 0 as the third
 * Segment constructor argument.
 */
package semaphore;

import kotlin.jvm.functions.Function2;

public final class SegmentFactory extends kotlin.jvm.internal.FunctionReferenceImpl implements Function2 {
    public static final SegmentFactory INSTANCE = new SegmentFactory(2, SemaphoreConstants.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SegmentFactory(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        long id = ((Number) obj).longValue();
        SemaphoreSegment semaphoreSegment = (SemaphoreSegment) obj2;
        int maxSpinCycles = SemaphoreConstants.MAX_SPIN_CYCLES;
        return new SemaphoreSegment(id, semaphoreSegment, 0);
    }
}
