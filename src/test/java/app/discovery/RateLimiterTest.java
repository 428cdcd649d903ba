/*
 * Runs RateLimiter, the lease that a finding request (navigation, point capture, UWB ranging)
 * holds and renews with a sequence number: the window's end, renewal by a higher sequence only,
 * the lapse that closes it for good, and the checks on its arguments.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateLimiterTest {
    private long now = 1_000L;

    private RateLimiter lease(long sequence, long size, long expiration) {
        return new RateLimiter(sequence, size, expiration, () -> now);
    }

    @Test
    public void windowEndsAtTheEarlierOfSizeAndExpiration() {
        assertEquals(4_000L, lease(1, 4_000, 20_000).remainingWait());
        assertEquals(2_000L, lease(1, 4_000, 3_000).remainingWait());
    }

    @Test
    public void onlyAHigherSequenceRenewsAnOpenWindow() {
        RateLimiter lease = lease(5, 4_000, 20_000);
        now = 4_000L;
        // Same or older sequence: refused, the window and sequence stay.
        assertFalse(lease.tryAcquire(5, 10_000, 20_000L));
        assertFalse(lease.tryAcquire(4, 10_000, 20_000L));
        assertEquals(1_000L, lease.remainingWait());
        assertEquals(5L, lease.lastSequence);

        assertTrue(lease.tryAcquire(6, 10_000, 20_000L));
        assertEquals(6L, lease.lastSequence);
        // Renewed from the current time, not from the old start.
        assertEquals(10_000L, lease.remainingWait());
        assertTrue(lease.isWaiting());
    }

    @Test
    public void aLapsedWindowStaysClosed() {
        RateLimiter lease = lease(1, 4_000, 20_000);
        now = 5_000L; // the end itself is outside
        assertEquals(0L, lease.remainingWait());
        assertFalse(lease.isWaiting());
        assertFalse(lease.tryAcquire(2, 4_000, 9_000L));
        // Even a clock read back inside the old window finds it closed.
        now = 2_000L;
        assertEquals(0L, lease.remainingWait());
        assertEquals(1L, lease.lastSequence);

        // block() closes an open window at once.
        now = 1_000L;
        RateLimiter cancelled = lease(1, 4_000, 20_000);
        cancelled.block();
        assertFalse(cancelled.isWaiting());
        assertFalse(cancelled.tryAcquire(2, 4_000, 9_000L));
    }

    @Test
    public void outOfRangeArgumentsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> lease(-1, 4_000, 20_000));
        assertThrows(IllegalArgumentException.class, () -> lease(1L << 32, 4_000, 20_000));
        assertThrows(IllegalArgumentException.class, () -> lease(1, 0, 20_000));
        assertThrows(IllegalArgumentException.class, () -> lease(1, 20_001, 20_000));
        // The expiration must lie after now and at most 20 s ahead.
        assertThrows(IllegalArgumentException.class, () -> lease(1, 4_000, 1_000));
        assertThrows(IllegalArgumentException.class, () -> lease(1, 4_000, 21_001));

        RateLimiter lease = lease(1, 4_000, 20_000);
        assertThrows(IllegalArgumentException.class, () -> lease.tryAcquire(1L << 32, 4_000, 9_000L));
        assertThrows(IllegalArgumentException.class, () -> lease.tryAcquire(2, 20_001, 9_000L));
        assertThrows(IllegalArgumentException.class, () -> lease.tryAcquire(2, 4_000, 30_000L));
        // A refused renewal leaves the lease as it was.
        assertEquals(1L, lease.lastSequence);
        assertEquals(4_000L, lease.remainingWait());
    }
}
