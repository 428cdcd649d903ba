package app.sqlite;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * The settings of a lazily opened database as TaskRunner kind 0 reads them: its name (null for an
 * in-memory database), whether it lives in the no-backup directory, the open callback, whether
 * data loss on recovery is allowed, and the write-ahead logging flag. NB other than
 * app.discovery.ArrivalScheduler.
 */
public final class ArrivalScheduler {
    public Context context;
    public String name;
    public boolean noBackupDir;
    public SupportSQLiteOpenHelper.Callback errorListener;
    public boolean compat;
    public boolean writeAheadLogging;
}
