/*
 * A callback that exists nowhere in the tree and whose library cannot be identified, declared
 * under the name ActionDispatcher kind 9 uses (an unconstructed kind). The kind only builds it
 * with its number and hands it to ble.BleHost.closeConnection, so it holds that number alone.
 */
package coroutines;

public final class CallbackAction {
    public final int kind;

    public CallbackAction(int kind) {
        this.kind = kind;
    }
}
