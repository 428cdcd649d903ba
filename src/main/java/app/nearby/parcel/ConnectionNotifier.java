/*
 * Deferred callback that reports one endpoint id to a listener, choosing the callback method by
 * kind.
 */
package app.nearby.parcel;

import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;

public final class ConnectionNotifier extends ListenerNotifier {
    /**
     * 0 means a pending connection that failed and 1 means a disconnect; any other value is
     * delivered as a lost discovered endpoint.
     */
    public final int kind;
    public final String endpointId;

    public ConnectionNotifier(String endpointId, int kind) {
        super();
        this.kind = kind;
        this.endpointId = endpointId;
    }

    @Override
    public final void notifyListener(Object obj) {
        // The listener object must match the kind, or the cast fails: a
        // ConnectionLifecycleCallback for 0 and 1, an EndpointDiscoveryCallback otherwise.
        if (this.kind == 0) {
            ConnectionLifecycleCallback connectionLifecycleCallback = (ConnectionLifecycleCallback) obj;
            // The result carries a Status from code 13, which is what resetConnections sends for
            // connections that never completed.
            ConnectionResolution connectionResolution = new ConnectionResolution(StatusUtil.fromCode(13));
            connectionLifecycleCallback.onConnectionResult(this.endpointId, connectionResolution);
        } else if (this.kind == 1) {
            ConnectionLifecycleCallback connectionLifecycleCallback = (ConnectionLifecycleCallback) obj;
            connectionLifecycleCallback.onDisconnected(this.endpointId);
        } else {
            EndpointDiscoveryCallback endpointDiscoveryCallback = (EndpointDiscoveryCallback) obj;
            endpointDiscoveryCallback.onEndpointLost(this.endpointId);
        }
    }
}
