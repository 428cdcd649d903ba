// Stands in for play-services-nearby (not served): a client of the UWB ranging service.
package com.google.android.gms.nearby.uwb;

import com.google.android.gms.tasks.Task;

public interface UwbClient {
    /** Starts ranging with the peers of the parameters; events go to the callback. */
    Task<Void> startRanging(RangingParameters parameters, RangingSessionCallback callback);

    /** Stops the ranging session that reports to the callback. */
    Task<Void> stopRanging(RangingSessionCallback callback);

    /** Whether the UWB radio is on and usable. */
    Task<Boolean> isAvailable();

    /** What the local UWB radio supports. */
    Task<RangingCapabilities> getRangingCapabilities();

    /** The local device's UWB address for this client. */
    Task<UwbAddress> getLocalAddress();

    /** A channel and preamble the controller picks for a session. */
    Task<UwbComplexChannel> getComplexChannel();
}
