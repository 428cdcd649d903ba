package app.work;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Rows changed by the last statement on a work database connection (ActionDispatcher kind 15), read
 * through SQLite's changes().
 */
public final class RowChanges {
    private RowChanges() {
    }

    public static int changedRows(SupportSQLiteDatabase connection) {
        Cursor cursor = connection.query("SELECT changes()");
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
