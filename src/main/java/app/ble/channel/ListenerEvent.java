package app.ble.channel;

/** The peripheral's advertising state, as getAdvertisingState and onAdvertisingStateChange report it. */
public enum ListenerEvent {
    IDLE,
    STARTING,
    ADVERTISING,
    STOPPED,
    ERROR
}
