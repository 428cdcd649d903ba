// Stands in for play-services-nearby (not served): the events of a connection's life.
package com.google.android.gms.nearby.connection;

public abstract class ConnectionLifecycleCallback {
    public abstract void onConnectionInitiated(String endpointId, ConnectionInfo info);

    public abstract void onConnectionResult(String endpointId, ConnectionResolution resolution);

    public abstract void onDisconnected(String endpointId);

    public abstract void onBandwidthChanged(String endpointId, BandwidthInfo info);
}
