/*
 * Runs ArrivalDeadline, the stored countdown of an arrival alarm revision: within one boot the
 * time left comes from the elapsed-clock deadline, after a reboot from the saved remainder, and
 * rearmAt keeps the revision and the emitted mark; out-of-range entries are refused.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArrivalDeadlineTest {

    @Test
    public void sameBootCountsDownToZeroOnTheElapsedClock() {
        ArrivalDeadline armed = new ArrivalDeadline(2, 3, 10_000L, 9_000L, false);
        assertEquals(6_000L, armed.remainingMillis(3, 4_000L));
        assertEquals(0L, armed.remainingMillis(3, 12_000L));

        ArrivalDeadline rearmed = armed.rearmAt(3, 4_000L);
        assertEquals(new ArrivalDeadline(2, 3, 10_000L, 6_000L, false), rearmed);
        // Once due, the rearmed entry has nothing left, which is when the alarm posts.
        assertEquals(0L, armed.rearmAt(3, 12_000L).savedRemaining);
    }

    @Test
    public void afterARebootTheSavedRemainderRestartsFromNow() {
        ArrivalDeadline armed = new ArrivalDeadline(2, 3, 10_000L, 6_000L, false);
        // The elapsed clock restarted at the new boot, so the old deadline means nothing.
        assertEquals(6_000L, armed.remainingMillis(4, 500L));
        assertEquals(new ArrivalDeadline(2, 4, 6_500L, 6_000L, false), armed.rearmAt(4, 500L));

        // An unknown boot (-1) never matches, even a caller's -1.
        ArrivalDeadline unknownBoot = new ArrivalDeadline(1, -1, 10_000L, 7_000L, false);
        assertEquals(7_000L, unknownBoot.remainingMillis(-1, 4_000L));

        // An emitted revision stays emitted when it is rearmed at boot.
        ArrivalDeadline emitted = new ArrivalDeadline(5, 3, 10_000L, 0L, true);
        ArrivalDeadline rearmed = emitted.rearmAt(4, 100L);
        assertTrue(rearmed.emitted);
        assertEquals(5, rearmed.revision);
    }

    @Test
    public void outOfRangeEntriesAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> new ArrivalDeadline(-1, 3, 0L, 0L, false));
        assertThrows(IllegalArgumentException.class, () -> new ArrivalDeadline(0, -2, 0L, 0L, false));
        assertThrows(IllegalArgumentException.class, () -> new ArrivalDeadline(0, 3, -1L, 0L, false));
        assertThrows(IllegalArgumentException.class, () -> new ArrivalDeadline(0, 3, 0L, -1L, false));
        // At most 24 h 15 min may be saved.
        new ArrivalDeadline(0, 3, 0L, 87_300_000L, false);
        assertThrows(IllegalArgumentException.class,
                () -> new ArrivalDeadline(0, 3, 0L, 87_300_001L, false));
    }
}
