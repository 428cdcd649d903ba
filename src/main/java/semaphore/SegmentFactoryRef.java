/*
 * Singleton function reference to createSegment: it unboxes a Number id, takes the preceding
 * SemaphoreSegment, and returns a fresh segment chained to it with 0 as the third base-constructor
 * argument.
 */
package semaphore;

import kotlin.jvm.functions.Function2;

public final class SegmentFactoryRef extends kotlin.jvm.internal.FunctionReferenceImpl implements Function2 {
    public static final SegmentFactoryRef INSTANCE = new SegmentFactoryRef(2, SemaphoreConstants.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public SegmentFactoryRef(int arity, Class owner, String name, String signature, int flags) {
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
