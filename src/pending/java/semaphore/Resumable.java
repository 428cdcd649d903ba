package semaphore;

import d5.c_2;

/**
 * Waiter side of the semaphore: resume with a value, or try acquiring.
 */
public interface Resumable {
    void resume(Object obj);

    Object tryAcquire(c_2 continuation);
}
