package app.sqlite;

import app.query.ParamStore;

import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import kotlin.jvm.functions.Function4;

/**
 * Wraps a {@link ParamStore} to attach it to a {@link android.database.sqlite.SQLiteQuery}.
 */
public final class ArgsHolder implements Function4 {
    public final ParamStore args;
    /**
     * Holds the store that BindingCursorFactory kind 0 casts its payload back to.
     */
    public ArgsHolder(ParamStore args) {
        this.args = args;
    }

    /**
     * Binds the store to the query and opens the cursor, as BindingCursorFactory kind 0 does.
     */
    @Override // Function4
    public final Object invoke(Object db, Object driver, Object editTable, Object query) {
        return new BindingCursorFactory(0, this).newCursor((SQLiteDatabase) db, (SQLiteCursorDriver) driver, (String) editTable, (SQLiteQuery) query);
    }
}
