package connection;

/**
 * The generation of the peripheral manager's GATT server: each new server gets the next number,
 * and work captured under an older one is no longer current. Read under this object's monitor.
 */
public final class ConnectionRegistry {
    public long generation;

    public final synchronized boolean isCurrent(long id) {
        return generation == id;
    }
}
