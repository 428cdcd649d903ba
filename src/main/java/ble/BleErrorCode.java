package ble;

/** The error codes of the central calls' failures. */
public enum BleErrorCode {
    FAILED,
    DEVICE_NOT_FOUND
}
