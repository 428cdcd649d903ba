// Stands in for play-services-nearby (not served): what a connection-initiated event tells of the endpoint.
package com.google.android.gms.nearby.connection;

/** Built by zzk from the values the service reported; the callers read none of them back. */
public final class ConnectionInfo {
    final String endpointName;
    final String serviceId;
    final byte[] endpointInfo;
    final byte[] rawBytes;
    final boolean secure;
    final boolean reliable;
    final int role;

    ConnectionInfo(String endpointName, String serviceId, byte[] endpointInfo, byte[] rawBytes, boolean secure,
            boolean reliable, int role) {
        this.endpointName = endpointName;
        this.serviceId = serviceId;
        this.endpointInfo = endpointInfo;
        this.rawBytes = rawBytes;
        this.secure = secure;
        this.reliable = reliable;
        this.role = role;
    }
}
