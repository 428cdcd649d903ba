package app.persistence;

import app.database.Database;

/** Holds the database once it is opened (semaphore.Callback default kind sets it). */
public final class DatabaseHolder {
    public Database database;
}
