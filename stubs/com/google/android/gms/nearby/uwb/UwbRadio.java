// Stands in for play-services-nearby (not served): the UWB radio behind the UWB clients on a device that declares
// FEATURE_UWB. Its clients answer as Play services does there: available, the radio's capabilities, a short address
// and a complex channel of their own; a started session reports onRangingInitialized for its peer, then one
// onRangingResult for each reading that the radio measures (measure, the runner's "uwb reading"), and stopRanging
// reports onRangingSuspended with REASON_STOP_RANGING_CALLED. Callbacks come on the main thread.
package com.google.android.gms.nearby.uwb;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UwbRadio {
    /** The sessions ranging now: each callback with its peers. */
    private static final Map<RangingSessionCallback, List<UwbDevice>> ranging = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final Handler main = new Handler(Looper.getMainLooper());

    private UwbRadio() {
    }

    /** A new client of the radio, with its own random short address and preamble (channel 9). */
    public static UwbClient client() {
        return new Client();
    }

    /**
     * The radio measures a distance (metres) and, when given, azimuth and elevation (degrees) to the peers of each
     * session ranging now, stamped with the current elapsed-realtime; returns how many sessions it reaches.
     */
    public static int measure(double metres, Double azimuth, Double elevation) {
        RangingPosition position = new RangingPosition(new RangingMeasurement(metres),
                azimuth == null ? null : new RangingMeasurement(azimuth),
                elevation == null ? null : new RangingMeasurement(elevation), SystemClock.elapsedRealtimeNanos());
        List<Map.Entry<RangingSessionCallback, List<UwbDevice>>> sessions;
        synchronized (ranging) {
            sessions = new ArrayList<>(ranging.entrySet());
        }
        for (Map.Entry<RangingSessionCallback, List<UwbDevice>> session : sessions) {
            main.post(() -> session.getValue().forEach(peer -> session.getKey().onRangingResult(peer, position)));
        }
        return sessions.size();
    }

    private static final class Client implements UwbClient {
        private final byte[] address = new byte[2];
        private final int preambleIndex;

        Client() {
            SecureRandom random = new SecureRandom();
            random.nextBytes(address);
            preambleIndex = 9 + random.nextInt(4);
        }

        @Override
        public Task<Void> startRanging(RangingParameters parameters, RangingSessionCallback callback) {
            ranging.put(callback, parameters.getPeerDevices());
            main.post(() -> parameters.getPeerDevices().forEach(callback::onRangingInitialized));
            return Tasks.forResult(null);
        }

        @Override
        public Task<Void> stopRanging(RangingSessionCallback callback) {
            List<UwbDevice> peers = ranging.remove(callback);
            if (peers != null) {
                main.post(() -> peers.forEach(peer -> callback.onRangingSuspended(peer, RangingSessionCallback.REASON_STOP_RANGING_CALLED)));
            }
            return Tasks.forResult(null);
        }

        @Override
        public Task<Boolean> isAvailable() {
            return Tasks.forResult(true);
        }

        @Override
        public Task<RangingCapabilities> getRangingCapabilities() {
            return Tasks.forResult(new RangingCapabilities(true, true, Arrays.asList(1, 2, 3, 4, 5, 6), Arrays.asList(5, 9),
                    Arrays.asList(1, 2, 3)));
        }

        @Override
        public Task<UwbAddress> getLocalAddress() {
            return Tasks.forResult(new UwbAddress(address.clone()));
        }

        @Override
        public Task<UwbComplexChannel> getComplexChannel() {
            return Tasks.forResult(new UwbComplexChannel.Builder().setChannel(9).setPreambleIndex(preambleIndex).build());
        }
    }
}
