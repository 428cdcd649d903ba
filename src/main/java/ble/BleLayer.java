package ble;

/**
 * Holds the peripheral GATT session of one layer; activeSession is the one session active in the
 * process. Both are read and changed under LOCK.
 */
public final class BleLayer {
    public static final Object LOCK = new Object();
    public static GattServerSession activeSession;

    public GattServerSession session;
    public boolean stopped;

    public final boolean isActive(GattServerSession candidate) {
        synchronized (LOCK) {
            return !stopped && session == candidate && activeSession == candidate;
        }
    }
}
