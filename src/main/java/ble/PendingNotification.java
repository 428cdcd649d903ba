package ble;

import java.util.List;

import ble.bridge.ResultCallback;
import kotlin.jvm.functions.Function2;

/**
 * One notification send in a NotificationQueue: the value goes to each target in turn
 * (targetIndex is the one in flight) through sender, and callback gets the outcome.
 */
public final class PendingNotification {
    public final long id;
    public final List targets;
    public final byte[] value;
    public final Function2 sender;
    public final ResultCallback callback;
    public int targetIndex;

    public PendingNotification(long id, List targets, byte[] value, Function2 sender, ResultCallback callback) {
        this.id = id;
        this.targets = targets;
        this.value = value;
        this.sender = sender;
        this.callback = callback;
    }
}
