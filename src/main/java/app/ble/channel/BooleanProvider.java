package app.ble.channel;

/** A condition read when it is needed; b() answers a Boolean. */
public interface BooleanProvider {
    Object b();
}
