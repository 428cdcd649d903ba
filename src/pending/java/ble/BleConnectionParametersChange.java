/*
 * Immutable value object for a connection-parameter update of one device: interval, latency,
 * supervision timeout and status. It compares by value over all five fields and has a matching
 * hash and a readable string form.
 */
package ble;

import messages.DeepUtils;

public final class BleConnectionParametersChange {
    public final String deviceId;
    public final long interval;
    public final long latency;
    public final long supervisionTimeout;
    public final long status;

    public BleConnectionParametersChange(String deviceId, long interval, long latency, long supervisionTimeout, long status) {
        this.deviceId = deviceId;
        this.interval = interval;
        this.latency = latency;
        this.supervisionTimeout = supervisionTimeout;
        this.status = status;
    }

    @Override
    public final boolean equals(Object other) {
        // Requires the exact class rather than instanceof, so subclass instances never compare
        // equal; the same reference skips the field comparison.
        if (other != null && other.getClass().equals(BleConnectionParametersChange.class)) {
            if (this != other) {
                BleConnectionParametersChange that = (BleConnectionParametersChange) other;
                if (!DeepUtils.deepEquals(deviceId, that.deviceId) || !DeepUtils.deepEquals(interval, that.interval)
                        || !DeepUtils.deepEquals(latency, that.latency)
                        || !DeepUtils.deepEquals(supervisionTimeout, that.supervisionTimeout)
                        || !DeepUtils.deepEquals(status, that.status)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts from the class hash and folds in each field in declaration order with a factor of
        // 31; objects equal under equals hash equally because the same fields are used.
        int classHash = BleConnectionParametersChange.class.hashCode() * 31;
        int withDeviceId = (DeepUtils.deepHash(deviceId) + classHash) * 31;
        int withInterval = (DeepUtils.deepHash(interval) + withDeviceId) * 31;
        int withLatency = (DeepUtils.deepHash(latency) + withInterval) * 31;
        int withTimeout = (DeepUtils.deepHash(supervisionTimeout) + withLatency) * 31;
        return DeepUtils.deepHash(status) + withTimeout;
    }

    @Override
    public final String toString() {
        return "BleConnectionParametersChange(deviceId=" + deviceId + ", interval=" + interval + ", latency=" + latency
                + ", supervisionTimeout=" + supervisionTimeout + ", status=" + status + ")";
    }
}
