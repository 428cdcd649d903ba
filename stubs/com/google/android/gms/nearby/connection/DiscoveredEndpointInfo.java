// Stands in for play-services-nearby (not served): what an endpoint-found event tells of the endpoint.
package com.google.android.gms.nearby.connection;

import android.bluetooth.BluetoothDevice;

/** Built by zzs; the callers read none of its values back. */
public final class DiscoveredEndpointInfo {
    final String endpointName;
    final String serviceId;
    final byte[] endpointInfo;
    final BluetoothDevice device;

    DiscoveredEndpointInfo(String endpointName, String serviceId, byte[] endpointInfo, BluetoothDevice device) {
        this.endpointName = endpointName;
        this.serviceId = serviceId;
        this.endpointInfo = endpointInfo;
        this.device = device;
    }
}
