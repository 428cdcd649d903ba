package app.ble.channel;

/** The Bluetooth adapter's state as the central side reports it (onAvailabilityChanged). */
public enum PowerState {
    UNKNOWN,
    RESETTING,
    UNSUPPORTED,
    UNAUTHORIZED,
    POWERED_OFF,
    POWERED_ON
}
