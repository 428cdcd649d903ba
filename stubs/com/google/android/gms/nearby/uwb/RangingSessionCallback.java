// Stands in for play-services-nearby (not served): the events of a UWB ranging session.
package com.google.android.gms.nearby.uwb;

public interface RangingSessionCallback {
    /** onRangingSuspended's reason when the app stopped the session. */
    int REASON_STOP_RANGING_CALLED = 4;

    void onRangingInitialized(UwbDevice device);

    void onRangingResult(UwbDevice device, RangingPosition position);

    void onRangingSuspended(UwbDevice device, int reason);
}
