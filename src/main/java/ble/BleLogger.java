package ble;

/** Where the A-line GATT operations write a log line (BleLog.logger). */
public interface BleLogger {
    void log(String message);
}
