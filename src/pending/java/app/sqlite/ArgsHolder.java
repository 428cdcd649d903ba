package app.sqlite;

import app.query.ParamStore;

import l5.r_2;

/**
 * Wraps a {@link ParamStore} to attach it to a {@link android.database.sqlite.SQLiteQuery}.
 */
public final class ArgsHolder implements r_2 {
    public final ParamStore args;
    /**
     * Holds the store that BindingCursorFactory kind 0 casts its payload back to.
     */
    public ArgsHolder(ParamStore args) {
        this.args = args;
    }
}
