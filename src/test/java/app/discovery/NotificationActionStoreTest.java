/*
 * Runs NotificationActionStore on Robolectric's SQLite: a row's life from insert to completion,
 * the checks that refuse bad input, the day after which an insert prunes unaccepted rows, and the
 * owner filter of removeMatchingActions.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionStoreTest {
    /**
     * The issuedAt of every context and the time passed to insertAction; an insert whose time
     * differs from it, even by 1 ms, is refused.
     */
    private static final long ISSUED = 1_000_000L;

    private NotificationActionStore store;

    /**
     * Each test gets its own store on the Robolectric application, and tearDown closes it.
     */
    @Before
    public void setUp() {
        store = new NotificationActionStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        store.close();
    }

    /**
     * Version 1 is the one that insertAction accepts; badInputIsRefused shows that version 2
     * throws.
     */
    private static JSONObject context(String owner, String scope, String target) throws Exception {
        return new JSONObject()
                .put("version", 1)
                .put("issuedAt", ISSUED)
                .put("owner", owner)
                .put("scope", scope)
                .put("target", target)
                .put("reference", "r1");
    }

    private String insert(String owner, String scope, String target) throws Exception {
        // The returned token is the row's key for find, accept, complete and
        // removeMatchingActions.
        return store.insertAction(7, "nonet:tag", context(owner, scope, target), new JSONObject(),
                ISSUED);
    }

    @Test
    public void rowMovesFromOfferedToAcceptedToCompleted() throws Exception {
        // A known boot count lets listPendingActions date the gesture back to the acceptance.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "boot_count", 3);
        String token = insert("me", "group", "g1");
        assertTrue(NotificationActionRules.TOKEN_PATTERN.matches(token));

        NotificationEntry offered = store.findAction(token);
        // A fresh row is offered (state 0), with no kind and empty input.
        assertEquals(0, offered.state);
        assertNull(offered.kind);
        assertEquals("", offered.input);
        // An offered row is not pending; only accepted rows are listed.
        assertTrue(store.listPendingActions(1_500_000L, "me").isEmpty());

        assertTrue(store.acceptAction(token, "reply", "on my way"));
        // Acceptance is one-shot: the same valid call again updates no row.
        assertFalse(store.acceptAction(token, "reply", "on my way"));
        NotificationEntry accepted = store.findAction(token);
        assertEquals(1, accepted.state);
        assertEquals("reply", accepted.kind);
        assertEquals("on my way", accepted.input);
        assertEquals(Integer.valueOf(3), accepted.acceptedBoot);

        // The clock moves 200 s on after the acceptance, on the same boot count.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200_000L));
        // The owner filter hides the row from anyone but "me".
        assertTrue(store.listPendingActions(1_500_000L, "other").isEmpty());
        List<?> pending = store.listPendingActions(1_500_000L, "me");
        assertEquals(1, pending.size());
        NotificationEntry listed = (NotificationEntry) pending.get(0);
        assertEquals(token, listed.token);
        // gestureAt is the time passed minus the time elapsed since acceptance: 1_500_000 -
        // 200_000 = 1_300_000.
        assertEquals(Long.valueOf(1_300_000L), listed.gestureAt);
        // The first stored gestureAt holds on a later call.
        NotificationEntry again = (NotificationEntry) store.listPendingActions(1_900_000L, "me").get(0);
        assertEquals(Long.valueOf(1_300_000L), again.gestureAt);

        assertTrue(store.completeAction(token));
        NotificationEntry completed = store.findAction(token);
        // Completion sets state 2 and clears kind and input again, so the row leaves the pending
        // list.
        assertEquals(2, completed.state);
        assertNull(completed.kind);
        assertEquals("", completed.input);
        assertTrue(store.listPendingActions(1_900_000L, "me").isEmpty());
        // Only an accepted row completes, and only once.
        assertFalse(store.completeAction(token));
    }

    @Test
    public void badInputIsRefused() throws Exception {
        JSONObject wrongVersion = context("me", "group", "g1").put("version", 2);
        assertThrows(IllegalArgumentException.class, () ->
                store.insertAction(7, "nonet:tag", wrongVersion, new JSONObject(), ISSUED));
        // Same context, but insertAction is given ISSUED + 1 as the time, which no longer matches
        // issuedAt.
        assertThrows(IllegalArgumentException.class, () ->
                store.insertAction(7, "nonet:tag", context("me", "group", "g1"), new JSONObject(),
                        ISSUED + 1));

        // A token of well-formed shape with no row: lookups give null and updates give false, with
        // no exception.
        String unknown = "AAAAAAAAAAAAAAAAAAAAAAAA";
        assertNull(store.findAction(unknown));
        assertFalse(store.acceptAction(unknown, "read", ""));
        assertFalse(store.completeAction(unknown));
        // A malformed token finds nothing, yet completeAction throws on it rather than returning
        // false.
        assertNull(store.findAction("short"));
        assertThrows(IllegalArgumentException.class, () -> store.completeAction("short"));

        String token = insert("me", "group", "g1");
        // "coming" needs an sos context, "read" takes no text, and a state-0 row can't complete.
        assertFalse(store.acceptAction(token, "coming", ""));
        assertFalse(store.acceptAction(token, "read", "text"));
        assertFalse(store.completeAction(token));
        // The refused calls left the row offered.
        assertEquals(0, store.findAction(token).state);
    }

    @Test
    public void insertDropsUnacceptedRowsADayOld() throws Exception {
        String old = insert("me", "group", "g1");
        String accepted = insert("me", "group", "g2");
        // An accepted row is exempt from the pruning below.
        assertTrue(store.acceptAction(accepted, "read", ""));
        long later = ISSUED + 1;
        // Issued 1 ms after the others, so it is still 86_399_999 ms old when the next insert
        // prunes.
        String newer = store.insertAction(7, "nonet:tag", context("me", "group", "g3")
                .put("issuedAt", later), new JSONObject(), later);

        // Exactly one day after ISSUED: rows issued at ISSUED are then 86_400_000 ms old, and that
        // age already counts as expired.
        long dayLater = ISSUED + 86_400_000L;
        store.insertAction(7, "nonet:tag", context("me", "group", "g4").put("issuedAt", dayLater),
                new JSONObject(), dayLater);
        // A day old and not accepted: gone. Accepted input waits for its completion.
        assertNull(store.findAction(old));
        assertNotNull(store.findAction(accepted));
        assertNotNull(store.findAction(newer));
    }

    @Test
    public void removeMatchingActionsKeepsToOwnerAndFilters() throws Exception {
        String group = insert("me", "group", "g1");
        String contact = insert("me", "contact", "c1");
        String othersGroup = insert("other", "group", "g1");

        // Owner, scope and target must all match; the call returns the tokens of the rows it
        // removed.
        assertEquals(Arrays.asList(group), store.removeMatchingActions("me", "group", "g1", null));
        assertNull(store.findAction(group));
        assertNotNull(store.findAction(contact));
        assertNotNull(store.findAction(othersGroup));

        // A null scope and target filter nothing, so every row of "me" left goes, and "other"'s
        // row stays.
        assertEquals(Arrays.asList(contact), store.removeMatchingActions("me", null, null, null));
        assertNull(store.findAction(contact));
        assertNotNull(store.findAction(othersGroup));
    }
}
