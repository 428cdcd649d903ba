/*
 * Keeps a SQLite table of notification reply tokens, each tied to a notification id and tag, a
 * JSON context and JSON labels. insertAction issues a random token after pruning old rows and
 * holding the table under 1000 rows. acceptAction moves a row from state 0 to 1 once the reply
 * kind and input pass the rules for its scope. getPendingEntries stamps each accepted row with a
 * gesture time and returns it, and clearAction then moves it to state 2. findEntry reads one row
 * into an ActionEntry and is shared by the other methods; removeActions deletes rows by owner and
 * optional filters.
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
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** Stores notification action tokens and the replies accepted for them. */
public final class ActionDatabase extends SQLiteOpenHelper implements Closeable {
    /**
     * Application context, used to read the global boot_count setting when an acceptance is
     * stamped and when it is checked later.
     */
    public final Context appContext;

    public ActionDatabase(Context context) {
        // Schema version 1 with an onUpgrade that throws, so raising this number makes opening the
        // database fail.
        super(context.getApplicationContext(), "nonet_notification_actions.db", null, 1);
        appContext = context.getApplicationContext();
    }

    /**
     * Gives a nullable INTEGER column as a boxed Long, so SQL NULL stays apart from a stored 0;
     * throws if the column is absent from the cursor.
     */
    public static Long getLongOrNull(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        if (cursor.isNull(index)) {
            return null;
        }
        return cursor.getLong(index);
    }

    /**
     * True only when the token exists, the kind is allowed for the row's scope, the input suits
     * the kind and the row is still in state 0. A missing "scope" in the context throws
     * JSONException.
     */
    public final boolean acceptAction(String token, String kind, String input) throws JSONException {
        ActionEntry entry = findEntry(token);
        if (entry != null) {
            JSONObject context = entry.context;
            // Keys of the extensions object are the only inputs an "extend" reply may carry; with
            // no object, no extend input passes.
            JSONObject extensions = context.optJSONObject("extensions");
            if (extensions == null) {
                extensions = new JSONObject();
            }
            kotlin.text.Regex tokenPattern = MessageConstants.uuidPattern;
            String scope = context.getString("scope");
            boolean sos = context.optBoolean("sos");
            // The scope and the sos flag decide which kinds may answer.
            boolean allowed;
            // journey scope allows actionKeywords only when sos is false; group and contact use
            // allKeywords when sos is set, else replyKeywords; any other scope rejects every kind.
            switch (scope) {
                case "journey":
                    allowed = !sos && MessageConstants.actionKeywords.contains(kind);
                    break;
                case "group":
                case "contact":
                    allowed = (sos ? MessageConstants.allKeywords : MessageConstants.replyKeywords).contains(kind);
                    break;
                default:
                    allowed = false;
                    break;
            }
            if (allowed) {
                Set<String> extensionKeys = new LinkedHashSet<>();
                Iterator<String> keys = extensions.keys();
                while (keys.hasNext()) {
                    extensionKeys.add(keys.next());
                }
                // The limit counts UTF-8 bytes, not chars: 4000 three-byte characters make 12000
                // bytes and pass, 4001 fail.
                byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
                boolean valid = false;
                if (bytes.length <= 12000) {
                    // reply needs non-blank text; read, confirm, where and coming need an empty
                    // input; extend needs one of the extension keys; any other kind fails.
                    switch (kind) {
                        case "reply":
                            valid = !kotlin.text.StringsKt.isBlank(input);
                            break;
                        case "read":
                        case "confirm":
                        case "where":
                        case "coming":
                            valid = input.length() == 0;
                            break;
                        case "extend":
                            valid = extensionKeys.contains(input);
                            break;
                        default:
                            valid = false;
                            break;
                    }
                }
                if (valid) {
                    ContentValues values = new ContentValues();
                    values.put("kind", kind);
                    values.put("input", input);
                    values.put("state", Integer.valueOf(1));
                    // Elapsed time and boot count are stored together so getPendingEntries can
                    // tell whether the elapsed value belongs to the current boot; -1 marks an
                    // unknown boot.
                    values.put("acceptedElapsed", Long.valueOf(SystemClock.elapsedRealtime()));
                    int bootCount = -1;
                    try {
                        bootCount = Settings.Global.getInt(appContext.getContentResolver(), "boot_count", -1);
                    } catch (Exception e) {
                        // boot count unavailable; keep -1
                    }
                    values.put("acceptedBoot", Integer.valueOf(bootCount));
                    // The "state = 0" guard makes accepting one-shot: a row already accepted,
                    // cleared or deleted updates zero rows and the method returns false.
                    if (getWritableDatabase().update("actions", values, "token = ? AND state = 0",
                            new String[]{token}) == 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Moves an accepted action to state 2 and clears its kind and input. */
    public final void clearAction(String token) {
        // Unlike findEntry, a token that fails the pattern throws here instead of being ignored.
        if (!MessageConstants.uuidPattern.matches(token)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        ContentValues values = new ContentValues();
        values.put("state", Integer.valueOf(2));
        values.putNull("kind");
        values.putNull("input");
        // Only an accepted row changes; the cleared row stays until insertAction's age pruning or
        // removeActions deletes it.
        getWritableDatabase().update("actions", values, "token = ? AND state = 1", new String[]{token});
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // owner, scope, target and reference copy fields of the context JSON so removeActions can
        // filter in SQL; kind, input, acceptedElapsed, acceptedBoot and gestureAt stay NULL until
        // acceptance and the pending read fill them.
        database.execSQL(
            "CREATE TABLE actions (" +
                "token TEXT PRIMARY KEY, " +
                "notificationId INTEGER NOT NULL, " +
                "notificationTag TEXT NOT NULL, " +
                "owner TEXT NOT NULL, " +
                "scope TEXT NOT NULL, " +
                "target TEXT NOT NULL, " +
                "reference TEXT NOT NULL, " +
                "context TEXT NOT NULL, " +
                "labels TEXT NOT NULL, " +
                "issued INTEGER NOT NULL, " +
                "state INTEGER NOT NULL DEFAULT 0, " +
                "kind TEXT, " +
                "input TEXT, " +
                "acceptedElapsed INTEGER, " +
                "acceptedBoot INTEGER, " +
                "gestureAt INTEGER)"
        );
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // No migration path: any version change stops the database from opening.
        throw new IllegalStateException("Unsupported notification action schema");
    }

    /**
     * Null for a token that fails the pattern or has no row; unparsable context or labels JSON is
     * rethrown as an undeclared JSONException.
     */
    public final ActionEntry findEntry(String token) {
        try {
            if (!MessageConstants.uuidPattern.matches(token)) {
                return null;
            }
            ActionEntry entry = null;
            try (Cursor cursor = getReadableDatabase().query("actions", null, "token = ?", new String[]{token}, null,
                    null, null)) {
                if (cursor.moveToFirst()) {
                    int notificationId = cursor.getInt(cursor.getColumnIndexOrThrow("notificationId"));
                    String notificationTag = cursor.getString(cursor.getColumnIndexOrThrow("notificationTag"));
                    JSONObject context = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("context")));
                    JSONObject labels = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("labels")));
                    String kind = cursor.getString(cursor.getColumnIndexOrThrow("kind"));
                    String input = cursor.getString(cursor.getColumnIndexOrThrow("input"));
                    int state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                    Long acceptedElapsed = getLongOrNull(cursor, "acceptedElapsed");
                    Long acceptedBoot = getLongOrNull(cursor, "acceptedBoot");
                    Long gestureAt = getLongOrNull(cursor, "gestureAt");
                    // NULL input becomes "", so ActionEntry.input is never null; acceptedBoot was
                    // written as an int and is narrowed back.
                    entry = new ActionEntry(token, notificationId, notificationTag, context, labels, kind,
                            input == null ? "" : input, state, acceptedElapsed,
                            acceptedBoot != null ? Integer.valueOf((int) acceptedBoot.longValue()) : null, gestureAt);
                }
            }
            return entry;
        } catch (JSONException thrown) {
            throw rethrow(thrown);
        }
    }

    /** Returns a random 144-bit unpadded base64url action token. */
    public final String insertAction(int notificationId, String notificationTag, JSONObject context,
            JSONObject labels, long issuedAt) throws IOException, JSONException {
        // issuedAt must match the argument because getPendingEntries reads it from the context
        // while pruning uses the issued column.
        if (context.getInt("version") != 1 || context.getLong("issuedAt") != issuedAt) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        byte[] contextBytes = context.toString().getBytes(StandardCharsets.UTF_8);
        // Context is capped at 16384 UTF-8 bytes, labels at 8192 chars of String length.
        if (contextBytes.length > 16384 || labels.toString().length() > 8192) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // 18 random bytes are a multiple of 3, so they encode to exactly 24 base64url chars with
        // no padding.
        byte[] bytes = new byte[18];
        new SecureRandom().nextBytes(bytes);
        String token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        SQLiteDatabase database = getWritableDatabase();
        // Pruning, the capacity check and the insert share one transaction; any throw skips
        // setTransactionSuccessful and rolls back the deletions too.
        database.beginTransaction();
        try {
            // Drops rows issued at least 86400000 ms (one day) before this one unless accepted;
            // issuedAt 100000000 removes rows with issued at or below 13600000. Accepted rows stay
            // however old.
            database.delete(
                "actions",
                "issued <= ? AND state != 1",
                new String[]{String.valueOf(issuedAt - 86_400_000L)}
            );
            long count;
            try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM actions", null)) {
                cursor.moveToFirst();
                count = cursor.getLong(0);
            }
            // At 1000 rows the oldest non-accepted row is evicted; if all 1000 are accepted the
            // count stays 1000 and the method throws.
            if (count >= 1_000L) {
                database.execSQL(
                    "DELETE FROM actions WHERE token IN " +
                        "(SELECT token FROM actions WHERE state != 1 ORDER BY issued LIMIT 1)"
                );
                long afterEviction;
                try (Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM actions", null)) {
                    cursor.moveToFirst();
                    afterEviction = cursor.getLong(0);
                }
                if (afterEviction >= 1_000L) {
                    throw new IllegalStateException("Notification reply capacity reached");
                }
            }
            ContentValues values = new ContentValues();
            values.put("token", token);
            values.put("notificationId", Integer.valueOf(notificationId));
            values.put("notificationTag", notificationTag);
            values.put("context", context.toString());
            values.put("labels", labels.toString());
            values.put("issued", Long.valueOf(issuedAt));
            values.put("state", Integer.valueOf(0));
            // A missing owner, scope, target or reference throws JSONException before the insert,
            // and the transaction rolls back.
            values.put("owner", context.getString("owner"));
            values.put("scope", context.getString("scope"));
            values.put("target", context.getString("target"));
            values.put("reference", context.getString("reference"));
            // Throws rather than returning -1, including on a duplicate token primary key.
            database.insertOrThrow("actions", null, values);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return token;
    }

    /**
     * Up to 1000 accepted rows of the owner, oldest issued first, each with gestureAt set: the
     * first read stamps it, later reads return the stored value. Rows that fail to read are
     * skipped, and rows whose context issuedAt is after now are left out unstamped.
     */
    public final ArrayList<ActionEntry> getPendingEntries(long now, String owner) {
        ArrayList<String> tokens = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(
                "actions",
                new String[]{"token"},
                "state = 1 AND owner = ?",
                new String[]{owner},
                null,
                null,
                "issued ASC",
                "1000")) {
            // Tokens are gathered first so this cursor is closed before findEntry and the updates
            // run.
            while (cursor.moveToNext()) {
                tokens.add(cursor.getString(0));
            }
        }
        ArrayList<ActionEntry> entries = new ArrayList<>();
        for (String token : tokens) {
            ActionEntry result = null;
            try {
                ActionEntry entry = findEntry(token);
                if (entry != null) {
                    if (entry.gestureAt != null) {
                        result = entry;
                    } else {
                        long issuedAt = entry.context.getLong("issuedAt");
                        if (now >= issuedAt) {
                            kotlin.text.Regex tokenPattern = MessageConstants.uuidPattern;
                            long elapsed = SystemClock.elapsedRealtime();
                            Long accepted = entry.acceptedElapsed;
                            Integer acceptedBoot = entry.acceptedBoot;
                            int currentBoot = -1;
                            try {
                                currentBoot = Settings.Global.getInt(appContext.getContentResolver(), "boot_count",
                                        -1);
                            } catch (Exception e) {
                                // boot count unavailable; keep -1
                            }
                            // The acceptance time is only trusted within the same boot.
                            Long gestureAt;
                            if (now < issuedAt) {
                                gestureAt = null;
                            } else {
                                Long sinceAccepted;
                                // The elapsed offset is used only when the accept boot is known
                                // (not negative), equals the current boot and elapsed time has not
                                // gone back; otherwise the gesture falls back to issuedAt.
                                if (acceptedBoot != null && acceptedBoot.intValue() >= 0
                                        && acceptedBoot.intValue() == currentBoot && accepted != null
                                        && elapsed >= accepted) {
                                    sinceAccepted = elapsed - accepted;
                                } else {
                                    sinceAccepted = null;
                                }
                                if (sinceAccepted == null) {
                                    gestureAt = issuedAt;
                                } else {
                                    // Example: now 50000, issuedAt 10000, accepted at elapsed
                                    // 7000, elapsed now 9000; sinceAccepted is 2000 and gestureAt
                                    // 48000. A result before issuedAt is raised to issuedAt.
                                    gestureAt = Math.max(issuedAt, now - sinceAccepted.longValue());
                                }
                            }
                            if (gestureAt != null) {
                                ContentValues values = new ContentValues();
                                values.put("gestureAt", gestureAt);
                                // "gestureAt IS NULL" keeps the first stamp; re-reading the row
                                // returns whichever value is stored.
                                getWritableDatabase().update("actions", values, "token = ? AND gestureAt IS NULL",
                                        new String[]{token});
                                result = findEntry(token);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // skip entries that cannot be read
            }
            if (result != null) {
                entries.add(result);
            }
        }
        return entries;
    }

    /**
     * Deletes every row of the owner that matches each non-null filter and returns their tokens
     * read just before. Null filters drop out: owner with target null gives "owner = ? AND scope =
     * ? AND reference = ?", and all three null removes every row of the owner.
     */
    public final java.util.List<String> removeActions(String owner, String scope, String target, String reference) {
        ArrayList<String> conditions = new ArrayList<>();
        conditions.add("owner = ?");
        ArrayList<String> arguments = new ArrayList<>();
        arguments.add(owner);
        String[][] filters = {
            {"scope", scope},
            {"target", target},
            {"reference", reference},
        };
        for (String[] filter : filters) {
            String column = filter[0];
            String value = filter[1];
            if (value != null) {
                conditions.add(column + " = ?");
                arguments.add(value);
            }
        }
        // Column names come from the fixed filter table; only the values are bound as arguments.
        String selection = String.join(" AND ", conditions);
        java.util.List<String> tokens;
        try (Cursor cursor = getReadableDatabase().query(
                "actions",
                new String[]{"token"},
                selection,
                arguments.toArray(new String[0]),
                null,
                null,
                null)) {
            kotlin.collections.builders.ListBuilder<String> builder = new kotlin.collections.builders.ListBuilder<>();
            while (cursor.moveToNext()) {
                builder.add(cursor.getString(0));
            }
            tokens = kotlin.collections.CollectionsKt.build(builder);
        }
        getWritableDatabase().delete("actions", selection, arguments.toArray(new String[0]));
        return tokens;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased T is unchecked, so the checked exception passes out as is; the
        // RuntimeException return type lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
