package semaphore;

/**
 * SemaphoreNode subtype whose constructor only passes fetchMode to the parent.
 */
public final class SemaphoreSlot extends SemaphoreNode {
    public SemaphoreSlot(int fetchMode) {
        super(fetchMode);
    }
}
