// Stands in for play-services-nearby (not served): the entry point to the UWB clients, which range through the
// device's UWB radio (UwbRadio) where it declares FEATURE_UWB and are unavailable elsewhere.
package com.google.android.gms.nearby;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.uwb.RangingCapabilities;
import com.google.android.gms.nearby.uwb.RangingParameters;
import com.google.android.gms.nearby.uwb.RangingSessionCallback;
import com.google.android.gms.nearby.uwb.UwbAddress;
import com.google.android.gms.nearby.uwb.UwbClient;
import com.google.android.gms.nearby.uwb.UwbComplexChannel;
import com.google.android.gms.nearby.uwb.UwbRadio;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Nearby {
    private Nearby() {
    }

    public static UwbClient getUwbControllerClient(Context context) {
        return hasUwb(context) ? UwbRadio.client() : new UnavailableUwbClient();
    }

    public static UwbClient getUwbControleeClient(Context context) {
        return hasUwb(context) ? UwbRadio.client() : new UnavailableUwbClient();
    }

    /** A device that declares FEATURE_UWB ranges through its radio. */
    private static boolean hasUwb(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_UWB);
    }

    /**
     * A client on a device with no UWB radio: every call fails its Task with the ApiException a
     * Play services client gets when its API is unavailable, and no ranging callback is made.
     */
    private static final class UnavailableUwbClient implements UwbClient {
        @Override
        public Task<Void> startRanging(RangingParameters parameters, RangingSessionCallback callback) {
            return unavailable();
        }

        @Override
        public Task<Void> stopRanging(RangingSessionCallback callback) {
            return unavailable();
        }

        @Override
        public Task<Boolean> isAvailable() {
            return unavailable();
        }

        @Override
        public Task<RangingCapabilities> getRangingCapabilities() {
            return unavailable();
        }

        @Override
        public Task<UwbAddress> getLocalAddress() {
            return unavailable();
        }

        @Override
        public Task<UwbComplexChannel> getComplexChannel() {
            return unavailable();
        }

        private static <T> Task<T> unavailable() {
            Status status = new Status(new ConnectionResult(ConnectionResult.API_UNAVAILABLE),
                    "UWB is not available on this device");
            return Tasks.forException(new ApiException(status));
        }
    }
}
