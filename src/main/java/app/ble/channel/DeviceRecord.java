/*
 * Immutable record of one device: its id, its name and its service uuid, plus the ResultCallback
 * held as details; the constructor only stores the four values.
 */
package app.ble.channel;

public final class DeviceRecord {
    public final String deviceId;
    public final String deviceName;
    public final String serviceUuid;
    public final ResultCallback details;

    public DeviceRecord(String deviceId, String deviceName, String serviceUuid, ResultCallback details) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.serviceUuid = serviceUuid;
        this.details = details;
    }
}
