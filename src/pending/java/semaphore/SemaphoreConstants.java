package semaphore;

import C5.u_2;

public abstract class SemaphoreConstants {
    /**
     * Defaults passed to C5.a_2.j are 100 spin cycles and 16 slots per segment.
     */
    public static final int MAX_SPIN_CYCLES = C5.a_2.j("kotlinx.coroutines.semaphore.maxSpinCycles", 100, 12);
    public static final u_2 TAKEN = new u_2("TAKEN", 0);
    public static final u_2 BROKEN = new u_2("BROKEN", 0);
    /**
     * CANCELLED is written into segment slots by SemaphoreSegment.g.
     */
    public static final u_2 CANCELLED = new u_2("CANCELLED", 0);
    public static final int SEGMENT_SIZE = C5.a_2.j("kotlinx.coroutines.semaphore.segmentSize", 16, 12);
    public static final u_2 PERMIT = new u_2("PERMIT", 0);
}
