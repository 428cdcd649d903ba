package ble;

import app.ble.channel.UniversalBleLogger;

/**
 * The BLE plugin's logger under the A-line name: log writes an error line as
 * UniversalBleLogger.error does (SystemEventReceiver, the B-line twin of those callers, calls
 * error where they call log); logger is the same function as an object.
 */
public abstract class BleLog extends UniversalBleLogger {
    public static final BleLogger logger = BleLog::log;

    public static void log(String message) {
        error(message);
    }
}
