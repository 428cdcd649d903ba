/*
 * A type that exists nowhere in the tree and whose library cannot be identified, declared under
 * the name DispatchCallable kinds 6-8 uses (an unconstructed kind), with only the members that kind uses; the
 * behaviour is left abstract.
 */
package ble;

public abstract class BleManager {
    /** Guards activeSession and each manager's session. */
    public static final Object LOCK = new Object();

    public static BleSession activeSession;

    public BleSession session;

    public abstract void process(BleEvent event);

    public abstract void enqueue(BleOperation operation);
}
