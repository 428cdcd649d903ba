/*
 * Runs RecordingCaptureBudget, the bound on capture data queued for a recording's encoder: at most
 * one second of audio in the first block's format, video frames within one second and never going
 * back in time, 200 blocks and 10 MiB, each budget its own kind, and a refusal that stops it for
 * good while returned leases free their share.
 */
package com.valsaza.webrtc.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordingCaptureBudgetTest {
    private static final long MS = 1_000_000L;

    @Test
    public void audioHoldsAtMostOneSecondAndARefusalIsFinal() {
        RecordingCaptureBudget budget = RecordingCaptureBudget.audio();
        // 48,000 mono 16-bit frames: one full second.
        RecordingCaptureBudget.Lease second = budget.audio(96_000, 48_000, 1);
        second.close();
        assertTrue(budget.drained());
        RecordingCaptureBudget.Lease again = budget.audio(96_000, 48_000, 1);
        assertThrows(IllegalStateException.class, () -> budget.audio(2, 48_000, 1));
        again.close();
        // Drained, yet the budget stays closed after its refusal.
        assertThrows(IllegalStateException.class, () -> budget.audio(2, 48_000, 1));

        RecordingCaptureBudget stereo = RecordingCaptureBudget.audio();
        stereo.audio(4_000, 48_000, 2).close();
        // The first block fixed the format, and it holds after the queue drains.
        assertThrows(IllegalStateException.class, () -> stereo.audio(2_000, 48_000, 1));

        // A block that splits a frame is refused.
        assertThrows(IllegalStateException.class,
                () -> RecordingCaptureBudget.audio().audio(3, 48_000, 2));
        // Each budget takes only its own kind.
        assertThrows(IllegalStateException.class,
                () -> RecordingCaptureBudget.audio().video(2, 2, 0L));
        assertThrows(IllegalStateException.class,
                () -> RecordingCaptureBudget.video().encoded(1));
    }

    @Test
    public void videoFramesStayWithinOneSecondAndNeverGoBack() {
        RecordingCaptureBudget budget = RecordingCaptureBudget.video();
        RecordingCaptureBudget.Lease first = budget.video(641, 481, 100 * MS);
        // I420 with odd sides: luma plus two rounded-up chroma planes.
        assertEquals(463_043, budget.pendingBytes());
        RecordingCaptureBudget.Lease same = budget.video(2, 2, 100 * MS);
        first.close();
        same.close();
        // With the older frames returned, the span starts again from the next one.
        RecordingCaptureBudget.Lease held = budget.video(2, 2, 1_500 * MS);
        assertThrows(IllegalStateException.class, () -> budget.video(2, 2, 2_500 * MS));
        held.close();
        assertEquals(0, budget.pendingBytes());

        RecordingCaptureBudget back = RecordingCaptureBudget.video();
        back.video(2, 2, 200 * MS).close();
        assertThrows(IllegalStateException.class, () -> back.video(2, 2, 199 * MS));
    }

    @Test
    public void encodedDataIsCappedAt200BlocksAnd10MiB() {
        RecordingCaptureBudget blocks = RecordingCaptureBudget.encoded();
        for (int i = 0; i < RecordingCaptureBudget.MAX_BLOCKS; i++) {
            blocks.encoded(1);
        }
        assertThrows(IllegalStateException.class, () -> blocks.encoded(1));

        RecordingCaptureBudget bytes = RecordingCaptureBudget.encoded();
        RecordingCaptureBudget.Lease full = bytes.encoded(RecordingCaptureBudget.MAX_BYTES - 1);
        bytes.encoded(1);
        assertThrows(IllegalStateException.class, () -> bytes.encoded(1));
        full.close();
        full.close(); // a second close frees nothing more
        assertEquals(1, bytes.pendingBytes());
        assertEquals(1, bytes.pendingBlocks());
    }
}
