/*
 * Immutable record of one waiting request: device address, service id and characteristic id
 * identify the target, and the callback receives its outcome.
 */
package app.ble.channel;

public final class PendingRequest {
    public final ResultCallback callback;
    public final String characteristicId;
    public final String deviceAddress;
    public final String serviceId;

    public PendingRequest(String deviceAddress, String serviceId, String characteristicId, ResultCallback callback) {
        this.deviceAddress = deviceAddress;
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.callback = callback;
    }
}
