package app.ble.channel;

/**
 * Access permissions of a peripheral characteristic or descriptor. PeripheralCaches.toScanFlags
 * turns a list of them into the BluetoothGattCharacteristic PERMISSION_* mask, by ordinal.
 */
public enum ScanMode {
    READABLE,
    WRITEABLE,
    READ_ENCRYPTION_REQUIRED,
    WRITE_ENCRYPTION_REQUIRED
}
