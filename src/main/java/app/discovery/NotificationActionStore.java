/*
 * Keeps a SQLite table of notification actions, and each row moves through states 0, 1 and 2.
 * insertAction creates a row in state 0 with a fresh random token. acceptAction records the kind
 * and input the user chose and moves the row to state 1. listPendingActions returns an owner's
 * state-1 rows after stamping a gesture time on them, and completeAction moves a row to state 2
 * and clears its input. findAction is the shared reader that turns a row into a NotificationEntry,
 * and removeMatchingActions deletes rows by owner and optional filters.
 */
package app.discovery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;

import java.io.Closeable;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

// Stores notification action tokens, the input accepted for them and
// whether that input has been completed.
public final class NotificationActionStore
        extends SQLiteOpenHelper
        implements Closeable {
    /**
     * Schema version passed to SQLiteOpenHelper; onUpgrade throws, so raising this number makes
     * every open of an existing database fail.
     */
    private static final int VERSION = 1;
    /**
     * Application context, so the helper never holds a shorter-lived caller; acceptAction and
     * listPendingActions use it to read the boot count.
     */
    public final Context context;

    public NotificationActionStore(Context context) {
        super(context.getApplicationContext(),
                "nonet_notification_actions.db", null, VERSION);
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps SQL NULL apart from a stored number by returning null for it; throws if the column
     * name is not in the cursor.
     */
    public static Long nullableLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getLong(index);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // State starts at 0; kind, input, both accepted-time columns and gestureAt stay NULL until
        // acceptAction and listPendingActions fill them.
        db.execSQL("CREATE TABLE actions ("
                + "token TEXT PRIMARY KEY, notificationId INTEGER NOT NULL, "
                + "notificationTag TEXT NOT NULL, owner TEXT NOT NULL, "
                + "scope TEXT NOT NULL, target TEXT NOT NULL, "
                + "reference TEXT NOT NULL, context TEXT NOT NULL, "
                + "labels TEXT NOT NULL, issued INTEGER NOT NULL, "
                + "state INTEGER NOT NULL DEFAULT 0, kind TEXT, input TEXT, "
                + "acceptedElapsed INTEGER, acceptedBoot INTEGER, "
                + "gestureAt INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        throw new IllegalStateException(
                "Unsupported notification action schema");
    }

    /**
     * owner, scope, target and reference are copied out of context into their own columns so that
     * listPendingActions and removeMatchingActions can filter on them in SQL.
     */
    public String insertAction(
            int notificationId,
            String notificationTag,
            JSONObject context,
            JSONObject labels,
            long issuedAt
    ) throws IOException, JSONException {
        // The context must say version 1 and carry the same issuedAt as the argument, since the
        // issued column and the expiry cutoff use the argument while listPendingActions reads
        // issuedAt back from the stored context.
        if (context.getInt("version") != 1
                || context.getLong("issuedAt") != issuedAt) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] canonical = context.toString()
                .getBytes(Charsets.UTF_8);
        // The encoded context may take at most 16384 bytes and the labels text at most 8192
        // characters; either failing throws before any database work.
        if (canonical.length > 16384) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (labels.toString()
                .length() > 8192) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // 18 random bytes encode to exactly 24 Base64 characters without padding (18 × 4 / 3), the
        // length TOKEN_PATTERN's text asks for, and URL_SAFE keeps them to letters, digits, '-'
        // and '_'.
        byte[] random = new byte[18];
        new SecureRandom().nextBytes(random);
        String token = Base64.encodeToString(
                random,
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING
        );
        SQLiteDatabase db = getWritableDatabase();
        // Pruning, the capacity check and the insert share one transaction, so any failure later
        // on, such as a missing owner key in context, also undoes the deletions.
        db.beginTransaction();
        try {
            // Actions older than a day are dropped unless they hold accepted input.
            long expired = issuedAt
                    - 86400000L;
            db.delete(
                    "actions",
                    "issued <= ? AND state != 1",
                    new String[]{String.valueOf(expired)}
            );
            long count;
            Cursor c = db.rawQuery(
                    "SELECT COUNT(*) FROM actions",
                    null
            );
            try {
                c.moveToFirst();
                count = c.getLong(0);
            } finally {
                c.close();
            }
            // The table is capped at 1000 rows. At the cap the single oldest row outside state 1
            // is deleted, so with exactly 1000 rows the recount stays at 1000 only when every row
            // is in state 1, and then the insert is refused.
            if (count
                    >= 1000L) {
                db.execSQL("DELETE FROM actions WHERE token IN "
                        + "(SELECT token FROM actions WHERE state != 1 "
                        + "ORDER BY issued LIMIT 1)");
                c = db.rawQuery("SELECT COUNT(*) FROM actions", null);
                try {
                    c.moveToFirst();
                    count = c.getLong(0);
                } finally {
                    c.close();
                }
                if (count
                        >= 1000L) {
                    throw new IllegalStateException(
                            "Notification reply capacity reached");
                }
            }
            ContentValues values = new ContentValues();
            values.put("token", token);
            values.put("notificationId", notificationId);
            values.put("notificationTag", notificationTag);
            values.put("context", context.toString());
            values.put("labels", labels.toString());
            values.put("issued", issuedAt);
            values.put(
                    "state",
                    0
            );
            values.put("owner", context.getString("owner"));
            values.put("scope", context.getString("scope"));
            values.put("target", context.getString("target"));
            values.put("reference", context.getString("reference"));
            // insertOrThrow throws instead of returning -1, for example on a duplicate token, and
            // that also rolls back the pruning.
            db.insertOrThrow("actions", null, values);
            db.setTransactionSuccessful();
            return token;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns null without querying for a token that TOKEN_PATTERN's check rejects, and also
     * returns null when no row has the token.
     */
    public NotificationEntry findAction(String token) throws JSONException {
        if (!NotificationActionRules.TOKEN_PATTERN.matches(token)) {
            return null;
        }
        Cursor c = getReadableDatabase().query(
                "actions",
                null,
                "token = ?",
                new String[]{token},
                null,
                null,
                null
        );
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            // A NULL input, either never set or cleared by completeAction, is handed out as an
            // empty string.
            String input = c.getString(
                    c.getColumnIndexOrThrow("input")
            );
            // The stored context and labels are parsed again here, so bad JSON throws
            // JSONException; acceptedBoot is narrowed to int and stays null when the column is
            // NULL.
            return new NotificationEntry(
                    token,
                    c.getInt(c.getColumnIndexOrThrow(
                            "notificationId"
                    )),
                    c.getString(c.getColumnIndexOrThrow(
                            "notificationTag"
                    )),
                    new JSONObject(c.getString(
                            c.getColumnIndexOrThrow("context")
                    )),
                    new JSONObject(c.getString(
                            c.getColumnIndexOrThrow("labels")
                    )),
                    c.getString(c.getColumnIndexOrThrow("kind")),
                    input == null ? "" : input,
                    c.getInt(c.getColumnIndexOrThrow("state")),
                    nullableLong(
                            c,
                            "acceptedElapsed"
                    ),
                    nullableLong(
                            c,
                            "acceptedBoot"
                    ) == null
                            ? null
                            : (int) nullableLong(
                                    c,
                                    "acceptedBoot"
                            ).longValue(),
                    nullableLong(
                            c,
                            "gestureAt"
                    )
            );
        } finally {
            c.close();
        }
    }

    /**
     * Returns false for an unknown token, a kind the scope does not allow, input the kind does not
     * take, or a row no longer in state 0.
     */
    public boolean acceptAction(
            String token,
            String kind,
            String input
    ) throws JSONException {
        NotificationEntry entry = findAction(token);
        if (entry == null) {
            return false;
        }
        JSONObject actionContext = entry.context;
        JSONObject extensions = actionContext.optJSONObject("extensions");
        if (extensions == null) {
            extensions = new JSONObject();
        }
        String scope = actionContext.getString("scope");
        boolean sos = actionContext.optBoolean("sos");
        // Which kinds of action the notification's scope allows.
        boolean kindAllowed;
        // Example: scope "journey" without sos takes only kinds in CONFIRM_KINDS; "group" or
        // "contact" use ACTIONABLE_KINDS when sos is set and SIMPLE_KINDS otherwise; any other
        // scope refuses every kind.
        switch (scope) {
            case "journey":
                kindAllowed = !sos
                        && NotificationActionRules.CONFIRM_KINDS.contains(kind);
                break;
            case "group":
            case "contact":
                kindAllowed = (sos
                        ? NotificationActionRules.ACTIONABLE_KINDS
                        : NotificationActionRules.SIMPLE_KINDS).contains(kind);
                break;
            default:
                kindAllowed = false;
                break;
        }
        if (!kindAllowed) {
            return false;
        }
        // Gathers the names in the context's extensions object; when that object is absent the set
        // is empty and every extend is refused.
        Set<String> extensionKeys = new LinkedHashSet<>();
        Iterator<String> keys = extensions.keys();
        while (keys.hasNext()) {
            extensionKeys.add(keys.next());
        }
        // Only a reply carries free text; an extension must name a known
        // extension; all other kinds take no input.
        boolean inputAllowed = false;
        // Input over 12000 encoded bytes is refused whatever the kind.
        if (input.getBytes(Charsets.UTF_8).length <= 12000) {
            switch (kind) {
                case "coming":
                case "read":
                case "where":
                case "confirm":
                    inputAllowed = input.length() == 0;
                    break;
                case "extend":
                    inputAllowed = extensionKeys.contains(input);
                    break;
                case "reply":
                    inputAllowed = !StringsKt.isBlank(input);
                    break;
                default:
                    inputAllowed = false;
                    break;
            }
        }
        if (!inputAllowed) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("input", input);
        values.put(
                "state",
                1
        );
        values.put(
                "acceptedElapsed",
                SystemClock.elapsedRealtime()
        );
        // boot_count falls back to -1 when the setting is missing or cannot be read;
        // listPendingActions compares it later to decide whether acceptedElapsed is still on the
        // current elapsed clock.
        int bootCount = -1;
        try {
            bootCount = Settings.Global.getInt(
                    context.getContentResolver(),
                    "boot_count",
                    -1
            );
        } catch (Exception ignored) {
        }
        values.put(
                "acceptedBoot",
                bootCount
        );
        // The state = 0 clause makes acceptance one-shot: a second call with the same token passes
        // every check above but updates no row and returns false, and of two racing calls only one
        // can match.
        return getWritableDatabase().update(
                "actions",
                values,
                "token = ? AND state = 0",
                new String[]{token}
        ) == 1;
    }

    /**
     * Returns up to 1000 state-1 entries for the owner, oldest issued first, each with gestureAt
     * set; a row whose time cannot be set yet, or that fails to read, is left out.
     */
    public ArrayList listPendingActions(
            long now,
            String owner
    ) {
        Cursor c = getReadableDatabase().query(
                "actions",
                new String[]{"token"},
                "state = 1 AND owner = ?",
                new String[]{owner},
                null,
                null,
                "issued ASC",
                "1000"
        );
        List<String> tokens;
        try {
            List list =
                    CollectionsKt.createListBuilder();
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
            tokens = CollectionsKt.build(list);
        } finally {
            c.close();
        }
        ArrayList result = new ArrayList<>();
        for (String token : tokens) {
            NotificationEntry entry = null;
            try {
                NotificationEntry stored = findAction(token);
                if (stored != null) {
                    // A stored gestureAt is returned unchanged, so the first computed time holds
                    // across calls.
                    if (stored.gestureAt != null) {
                        entry = stored;
                    } else {
                        long issuedAt = stored.context.getLong("issuedAt");
                        // A row issued after now gets no gestureAt and is skipped on this call.
                        if (now >= issuedAt) {
                            long elapsedRealtime = SystemClock.elapsedRealtime();
                            Long acceptedElapsed = stored.acceptedElapsed;
                            Integer acceptedBoot = stored.acceptedBoot;
                            int bootCount = -1;
                            try {
                                bootCount = Settings.Global.getInt(
                                        context.getContentResolver(),
                                        "boot_count",
                                        -1
                                );
                            } catch (Exception ignored) {
                            }
                            Long gestureAt;
                            if (now < issuedAt) {
                                gestureAt = null;
                            } else {
                                // Within the same boot, date the gesture back to
                                // when the input was accepted.
                                Long sinceAccepted;
                                // elapsedRealtime restarts at each boot, so the difference is used
                                // only when both readings come from the same known boot count and
                                // the clock reading has not gone backwards.
                                if (acceptedBoot != null
                                        && acceptedBoot >= 0
                                        && acceptedBoot == bootCount
                                        && acceptedElapsed != null
                                        && elapsedRealtime >= acceptedElapsed) {
                                    sinceAccepted = elapsedRealtime - acceptedElapsed;
                                } else {
                                    sinceAccepted = null;
                                }
                                if (sinceAccepted == null) {
                                    gestureAt = issuedAt;
                                } else {
                                    // Example: issuedAt 1000000, now 1500000 and 200000 ms since
                                    // acceptance give 1300000; 600000 ms since acceptance would
                                    // give 900000, which is raised to 1000000.
                                    gestureAt = Math.max(issuedAt,
                                            now - sinceAccepted.longValue());
                                }
                            }
                            if (gestureAt != null) {
                                ContentValues values = new ContentValues();
                                values.put("gestureAt", gestureAt);
                                // The gestureAt IS NULL clause lets only the first writer set the
                                // time, and the row is reread so the entry carries whichever value
                                // was stored.
                                getWritableDatabase().update(
                                        "actions",
                                        values,
                                        "token = ? AND gestureAt IS NULL",
                                        new String[]{token}
                                );
                                entry = findAction(token);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                // Skip a row that cannot be read.
            }
            if (entry != null) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Returns false when the row is missing or not in state 1. Unlike findAction, this method
     * throws on a malformed token.
     */
    public boolean completeAction(String token) {
        if (!NotificationActionRules.TOKEN_PATTERN.matches(token)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(
                "state",
                2
        );
        values.putNull("kind");
        values.putNull("input");
        db.beginTransaction();
        try {
            if (db.update(
                    "actions",
                    values,
                    "token = ? AND state = 1",
                    new String[]{token}
            ) == 0) {
                return false;
            }
            // The row is reread inside the same transaction, and if the state or the cleared
            // columns did not stick, the exception ends the transaction unsuccessful and the
            // update is undone.
            Cursor c = db.query(
                    "actions",
                    new String[]{"state", "input", "kind"},
                    "token = ?",
                    new String[]{token},
                    null,
                    null,
                    null
            );
            try {
                if (!c.moveToFirst()
                        || c.getInt(0)
                                != 2
                        || !c.isNull(1)
                        || !c.isNull(2)) {
                    throw new IllegalStateException(
                            "Completed notification input was not cleared"
                    );
                }
            } finally {
                c.close();
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every row of the owner that matches each non-null filter, and returns the tokens
     * found just before the delete.
     */
    public List removeMatchingActions(
            String owner,
            String scope,
            String target,
            String reference
    ) {
        ArrayList<String> where = CollectionsKt.arrayListOf(
                "owner = ?"
        );
        ArrayList<String> values = CollectionsKt.arrayListOf(owner);
        // A null scope, target or reference adds no clause and so matches any value. where and
        // values grow in step, so each ? pairs with the value at the same position. Example: scope
        // "group", target null and reference "r" give owner = ?, scope = ?, reference = ? with
        // values owner, "group", "r".
        for (Pair pair : CollectionsKt.listOf(
                new Pair[]{new Pair("scope", scope),
                new Pair("target", target),
                new Pair("reference", reference)}
        )) {
            // Column names come only from the fixed literals above, and caller text goes in as
            // bound values.
            String column = (String) pair.getFirst();
            String value = (String) pair.getSecond();
            if (value != null) {
                where.add(column + " = ?");
                values.add(value);
            }
        }
        String whereText = CollectionsKt.joinToString(
                where,
                " AND ",
                "",
                "",
                -1,
                "...",
                null
        );
        Cursor c = getReadableDatabase().query(
                "actions",
                new String[]{"token"},
                whereText,
                values.toArray(new String[0]),
                null,
                null,
                null
        );
        List removed;
        try {
            List list =
                    CollectionsKt.createListBuilder();
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
            removed = CollectionsKt.build(list);
        } finally {
            c.close();
        }
        // The delete uses the same clause and values as the token query.
        getWritableDatabase().delete(
                "actions",
                whereText,
                values.toArray(new String[0])
        );
        return removed;
    }
}
