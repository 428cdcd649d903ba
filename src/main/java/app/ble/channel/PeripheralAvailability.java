package app.ble.channel;

/** Whether this device can act as a BLE peripheral now (getReadinessState). */
public enum PeripheralAvailability {
    READY,
    BLUETOOTH_OFF,
    UNAUTHORIZED,
    UNSUPPORTED
}
