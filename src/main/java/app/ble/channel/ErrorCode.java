package app.ble.channel;

/** The error codes a failed BLE call reports; the GATT statuses map to them in ErrorMapper. */
public enum ErrorCode {
    UNKNOWN_ERROR,
    FAILED,
    OPERATION_IN_PROGRESS,
    READ_NOT_PERMITTED,
    WRITE_NOT_PERMITTED,
    INSUFFICIENT_AUTHENTICATION,
    NOT_SUPPORTED,
    INVALID_OFFSET,
    INSUFFICIENT_AUTHORIZATION,
    INVALID_ATTRIBUTE_LENGTH,
    INSUFFICIENT_ENCRYPTION,
    CONNECTION_CONGESTED
}
