/*
 * A type that exists nowhere in the tree and whose library cannot be identified, declared under
 * the name ActionDispatcher kind 9 uses (an unconstructed kind), with only the members that kind uses; the
 * behaviour is left abstract.
 */
package ble;

public abstract class BleHost {
    /** Closes the connection; callback is the coroutines.CallbackAction the kind builds. */
    public abstract void closeConnection(BleConnection connection, boolean notify, Object callback);
}
