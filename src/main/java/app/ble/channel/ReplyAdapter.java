package app.ble.channel;

/** Where the outcome of one pending BLE call goes: a value, or a kotlin.Result.Failure. */
public interface ReplyAdapter {
    void deliver(Object outcome);

    /** Same as deliver. */
    default void reply(Object outcome) {
        deliver(outcome);
    }
}
