package app.database;

/** An opened database, handed to its holder when it is ready (semaphore.Callback default kind). */
public interface Database {
}
