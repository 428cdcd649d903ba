/*
 * Holds one outstanding call's target (a device address, a service id and a characteristic id)
 * plus the callback to complete; each field is set once.
 */
package app.ble.channel;

public final class PendingCall {
    public final ResultCallback callback;
    public final String characteristicId;
    public final String deviceAddress;
    public final String serviceId;

    public PendingCall(String deviceAddress, String serviceId, String characteristicId, ResultCallback callback) {
        this.deviceAddress = deviceAddress;
        this.serviceId = serviceId;
        this.characteristicId = characteristicId;
        this.callback = callback;
    }
}
