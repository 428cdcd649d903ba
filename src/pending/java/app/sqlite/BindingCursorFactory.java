/*
 * Creates SQLite cursors after binding caller-supplied arguments onto the query, with kind
 * choosing how those arguments are laid out. Kind 0 reads typed parallel arrays from an
 * ArgsHolder's store and binds them through a statement binder. Any other kind binds a plain value
 * list from a FragmentEntry directly on the query. Both paths then return a standard SQLiteCursor
 * over the driver, table and bound query.
 */
package app.sqlite;

import app.binding.StatementBinder;

import app.fragments.FragmentEntry;

import app.params.ParamData;

import app.query.ParamStore;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import java.util.List;
import java.util.Objects;

public final class BindingCursorFactory implements SQLiteDatabase.CursorFactory {
    public final int kind;

    public final Object payload;

    public BindingCursorFactory(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
        switch (this.kind) {
            case 0:
                ParamStore store = ((ArgsHolder) this.payload).args;
                ParamData params = (ParamData) store.data;
                Objects.requireNonNull(query);
                StatementBinder stmt = new QueryStatementBinder(query);
                int paramsLength = params.bindingTypes.length;
                // Slot i binds SQLite parameter i, which is 1-based, so entry 0 of each array is
                // never read; for example, bindingTypes of length 3 binds parameters 1 and 2.
                for (int i = 1; i < paramsLength; i++) {
                    // Type codes other than 1 to 5 leave the parameter unbound.
                    switch (params.bindingTypes[i]) {
                        case 1:
                            stmt.bindLong(i, params.longBindings[i]);
                            break;
                        case 2:
                            stmt.bindDouble(i, params.doubleBindings[i]);
                            break;
                        case 3:
                            // A null string or blob in a slot typed 3 or 4 throws
                            // NullPointerException before any cursor is created.
                            stmt.bindString(i, Objects.requireNonNull(params.stringBindings[i]));
                            break;
                        case 4:
                            stmt.bindBlob(i, Objects.requireNonNull(params.blobBindings[i]));
                            break;
                        case 5:
                            stmt.bindNull(i);
                            break;
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            default:
                List<Object> args = ((FragmentEntry) this.payload).values;
                // A null list binds nothing, and the cursor runs on the query as given.
                if (args != null) {
                    int i = 0;
                    for (int size = args.size(); i < size; ) {
                        Object value = FragmentEntry.unwrap(args.get(i));
                        // The list is 0-based while SQLite parameters are 1-based, so element 0
                        // binds parameter 1; for example, values [7, "x"] give bindLong(1, 7) and
                        // bindString(2, "x").
                        int index = i + 1;
                        if (value == null) {
                            query.bindNull(index);
                        } else if (value instanceof byte[]) {
                            query.bindBlob(index, (byte[]) value);
                        } else if (value instanceof Double) {
                            query.bindDouble(index, ((Number) value).doubleValue());
                        } else if (value instanceof Integer) {
                            // An Integer is widened and bound as a long; other Number types, such
                            // as Float, match no branch and throw.
                            query.bindLong(index, ((Number) value).intValue());
                        } else if (value instanceof Long) {
                            query.bindLong(index, ((Number) value).longValue());
                        } else if (value instanceof String) {
                            query.bindString(index, (String) value);
                        } else if (value instanceof Boolean) {
                            // Booleans are stored as 1 or 0.
                            query.bindLong(index, ((Boolean) value).booleanValue() ? 1L : 0L);
                        } else {
                            // The message reports the 0-based list position, not the SQLite
                            // parameter number.
                            throw new IllegalArgumentException("Could not bind " + value + " from index " + i + ": Supported types are null, byte[], double, long, boolean and String");
                        }
                        i = index;
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
        }
    }
}
