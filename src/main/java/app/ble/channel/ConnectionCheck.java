package app.ble.channel;

/**
 * The connection check a GATT service holder keeps (semaphore.Callback kind 9): answers whether the
 * peripheral side may add a service now, as a Boolean.
 */
public interface ConnectionCheck {
    Object check();
}
