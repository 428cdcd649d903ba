// Stands in for play-services-nearby (not served): the outcome of a connection request.
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

public final class ConnectionResolution {
    final Status status;

    public ConnectionResolution(Status status) {
        this.status = status;
    }
}
