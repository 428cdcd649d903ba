/*
 * Runs the rules of the finding revocation journal (job 26) on the journal that the claim loaded:
 * keys admitted as a revoked search admits them (JournalWriter), then the channel's
 * retryRevocations, state and release. A failed write is handed back and rewritten by the next
 * load-and-drain in admission order; a key admitted while a write is in flight goes in the next
 * one; a key is confirmed only once the store holds it; a journal that dropped a key past its
 * capacity never reports ready nor releases.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.storage.PendingBatch;
import fr.talremex.nonetchat.AppHost;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealStatShadow.class, PcmTrackShadow.class})
public class JournalRulesTest extends FindingHost {
    @Test
    public void failedWriteIsHandedBackAndRewrittenInAdmissionOrder() throws Exception {
        Journal journal = FindingPlugin.activeInstance.getJournal();
        // Others may read the revocations directory: the store's layout check refuses every write.
        File revocations = new File(host.app().getNoBackupFilesDir(), "finding_revocations_v1");
        Files.createDirectory(revocations.toPath());
        Files.setPosixFilePermissions(revocations.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
        List<RevocationKey> keys = List.of(key("c3", 3), key("a1", 1), key("b2", 2));
        JournalWriter first = new JournalWriter(keys.get(0), journal);
        JournalWriter second = new JournalWriter(keys.get(1), journal);
        settle(journal);
        // The failed write handed its batch back; the failed ledger refuses to drain the key
        // admitted after it until a load-and-drain reloads it.
        JournalWriter late = new JournalWriter(keys.get(2), journal);
        settle(journal);
        assertEquals("Finding withdrawal unconfirmed", joinFailure(first).getMessage());
        assertEquals("Finding withdrawal unconfirmed", joinFailure(late).getMessage());
        assertFalse(marker(keys.get(0)).exists());
        assertEquals(false, ok("state").get("revocationStoreReady"));

        Files.setPosixFilePermissions(revocations.toPath(), PosixFilePermissions.fromString("rwx------"));
        assertEquals(true, ok("retryRevocations").get("observed"));
        // One write carried the three keys, in the order they were admitted.
        assertEquals(keys, new ArrayList<>(journal.getState().getOwned()));
        for (JournalWriter writer : List.of(first, second, late)) {
            assertTrue(marker(writer.getKey()).isFile());
            assertNull(joinFailure(writer));
        }
        assertEquals(true, ok("state").get("revocationStoreReady"));
    }

    @Test
    public void keyAdmittedWhileAWriteIsInFlightGoesInTheNextWrite() throws Exception {
        Journal journal = FindingPlugin.activeInstance.getJournal();
        RevocationKey one = key("d4", 4), two = key("e5", 5);
        JournalWriter first = new JournalWriter(one, journal);
        PendingBatch batch = (PendingBatch) journal.getState().inFlight;
        JournalWriter second = new JournalWriter(two, journal);
        // The write in flight carries only what was admitted before it started.
        assertEquals(List.of(one), batch.entries);
        settle(journal);
        assertTrue(marker(one).isFile() && marker(two).isFile());
        assertEquals(List.of(one, two), new ArrayList<>(journal.getState().getOwned()));
        assertNull(joinFailure(first));
        assertNull(joinFailure(second));
    }

    @Test
    public void keyDroppedPastCapacityKeepsTheJournalFromReleasing() throws Exception {
        Journal journal = FindingPlugin.activeInstance.getJournal();
        // The ledger holds at most 100 grants of one search key; these are written.
        assertEquals(0, admit(journal, 0, 100));
        settle(journal);
        assertTrue(marker(key("f6", 99)).isFile());
        // Each further grant is refused by the ledger and waits as retired, up to 1000 of them; a
        // key that already waits is admitted again at capacity without loss.
        assertEquals(1000, admit(journal, 100, 1100));
        assertEquals(1, admit(journal, 100, 101));
        assertEquals(1000, journal.getRetired().size());
        // As ackRevocation drops each acknowledged retired key; the next drain then succeeds.
        journal.getRetired().clear();
        assertEquals(true, ok("retryRevocations").get("observed"));
        assertEquals(true, ok("state").get("revocationStoreReady"));

        // Past 1000 waiting keys, the next refused key is dropped.
        assertEquals(1001, admit(journal, 1100, 2101));
        assertEquals(1000, journal.getRetired().size());
        assertFalse(journal.getRetired().contains(key("f6", 2100)));
        journal.getRetired().clear();
        assertEquals(true, ok("retryRevocations").get("observed"));
        // The dropped key was never written: the journal stays unready and may not be released.
        assertEquals(false, ok("state").get("revocationStoreReady"));
        assertEquals("Finding journal release unconfirmed", call("release").errorMessage);
        assertEquals("Finding withdrawal remains owned",
                FindingPlugin.activeInstance.getJournalJob().getCompletionExceptionOrNull().getMessage());
    }

    static RevocationKey key(String hex, int grant) {
        return new RevocationKey(ACCOUNT, hex.repeat(32), String.format("%024d", grant), 1);
    }

    File marker(RevocationKey key) {
        return new File(host.app().getNoBackupFilesDir(), "finding_revocations_v1/" + ACCOUNT + "/" + FindingTokenCodec.format(key));
    }

    /**
     * Admits grants from..to-1 of one search key and counts the refused ones: each refusal fails
     * its writer's job, which reports to the main thread's handler (counted here, not printed).
     */
    static int admit(Journal journal, int from, int to) {
        int[] failed = {0};
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        main.setUncaughtExceptionHandler((thread, failure) -> failed[0]++);
        try {
            for (int i = from; i < to; i++) {
                new JournalWriter(key("f6", i), journal);
            }
        } finally {
            main.setUncaughtExceptionHandler(before);
        }
        return failed[0];
    }

    /** Lets the running drain end (its writes run off the main thread): up to 5 s. */
    static void settle(Journal journal) throws InterruptedException {
        for (int i = 0; i < 100 && journal.getActiveDrain() != null; i++) {
            AppHost.waitFor(50);
        }
        assertNull(journal.getActiveDrain());
    }

    /** JournalWriter.join on the plugin's scope: null once confirmed, else its failure. */
    static Throwable joinFailure(JournalWriter writer) throws InterruptedException {
        Deferred<?> join = BuildersKt.async(FindingPlugin.activeInstance.getScope(), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, continuation) -> writer.join(continuation));
        for (int i = 0; i < 100 && !join.isCompleted(); i++) {
            AppHost.waitFor(50);
        }
        assertTrue(join.isCompleted());
        return join.getCompletionExceptionOrNull();
    }
}
