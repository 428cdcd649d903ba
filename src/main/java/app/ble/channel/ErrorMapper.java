/*
 * Maps Android GATT status codes onto the plugin's ErrorCode values and readable texts, and wraps
 * an ErrorCode in a PluginHost error whose code string is the enum name.
 */
package app.ble.channel;

import android.bluetooth.BluetoothGatt;

/** Turns GATT statuses into error codes and texts, and builds the errors the BLE calls fail with. */
public final class ErrorMapper {
    private ErrorMapper() {
    }

    /**
     * The code travels as its enum name. For example, ErrorCode.FAILED becomes the code "FAILED".
     */
    public static PluginHost create(ErrorCode code, String message, Object details) {
        return new PluginHost(code.name(), message, details);
    }

    /** Same as create. */
    public static PluginHost mapError(ErrorCode code, String message, Object details) {
        return create(code, message, details);
    }

    /**
     * Statuses that have no case here, including success, map to UNKNOWN_ERROR, so callers check
     * for success before mapping.
     */
    public static ErrorCode code(int status) {
        switch (status) {
            case BluetoothGatt.GATT_READ_NOT_PERMITTED:
                return ErrorCode.READ_NOT_PERMITTED;
            case BluetoothGatt.GATT_WRITE_NOT_PERMITTED:
                return ErrorCode.WRITE_NOT_PERMITTED;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION:
                return ErrorCode.INSUFFICIENT_AUTHENTICATION;
            case BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED:
                return ErrorCode.NOT_SUPPORTED;
            case BluetoothGatt.GATT_INVALID_OFFSET:
                return ErrorCode.INVALID_OFFSET;
            case BluetoothGatt.GATT_INSUFFICIENT_AUTHORIZATION:
                return ErrorCode.INSUFFICIENT_AUTHORIZATION;
            case BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH:
                return ErrorCode.INVALID_ATTRIBUTE_LENGTH;
            case BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION:
                return ErrorCode.INSUFFICIENT_ENCRYPTION;
            case BluetoothGatt.GATT_CONNECTION_CONGESTED:
                return ErrorCode.CONNECTION_CONGESTED;
            case BluetoothGatt.GATT_FAILURE:
                return ErrorCode.FAILED;
            default:
                return ErrorCode.UNKNOWN_ERROR;
        }
    }

    /** Same as code. */
    public static ErrorCode errorCode(int status) {
        return code(status);
    }

    /** A readable text for a GATT status, or null for success. */
    public static String message(int status) {
        // Combines the mapped name with the raw status. For example, GATT_READ_NOT_PERMITTED,
        // which is 2, gives "READ_NOT_PERMITTED (status 2)".
        return status == BluetoothGatt.GATT_SUCCESS ? null : code(status).name() + " (status " + status + ")";
    }
}
