package app.sqlite;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

/**
 * The reflective accessors that ValueFactory kinds 0 and 1 look up: SQLiteDatabase's hidden
 * getThreadSession, resolved once on first use (null where the platform hides it).
 */
public final class DatabaseReflection {
    public static final Lazy sessionAccessor = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ValueFactory(0));

    private DatabaseReflection() {
    }
}
