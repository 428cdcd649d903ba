/*
 * Sets up UWB ranging with one configured peer and filters callback events to that peer. The
 * constructor copies the peer address and session key out of the RawPayload and builds fixed
 * RangingParameters from them. UwbRangingCallback then routes incoming events through
 * dispatchToSession against the current session.
 */
package app.discovery;

import com.google.android.gms.nearby.uwb.RangingParameters;
import com.google.android.gms.nearby.uwb.UwbClient;
import com.google.android.gms.nearby.uwb.UwbComplexChannel;
import com.google.android.gms.nearby.uwb.UwbDevice;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.concurrent.Executor;

public final class UwbRangingSession {
    public final UwbRangingCallback callback;
    public final UwbClient client;
    public final byte[] deviceAddress;
    public final Executor executor;
    public final RangingParameters parameters;
    /**
     * Null while no session is active, in which case every callback event is dropped; volatile so
     * callback threads see the latest value.
     */
    public volatile ChunkCloser session;

    public UwbRangingSession(UwbClient client, PeerCredentials configuration, Executor executor) {
        Intrinsics.checkNotNullParameter(client, "client");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        Intrinsics.checkNotNullParameter(executor, "executor");
        this.client = client;
        this.executor = executor;
        byte[] address = configuration.address;
        // The address is copied so later changes to the configuration array do not alter the peer
        // used for filtering.
        byte[] copyOf = Arrays.copyOf(address, address.length);
        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");
        this.deviceAddress = copyOf;
        RangingParameters.Builder rangingUpdateRate = new RangingParameters.Builder().setUwbConfigId(4).setSessionId(0).setSessionKeyInfo(Arrays.copyOf(configuration.sessionKey, configuration.sessionKey.length)).setComplexChannel(new UwbComplexChannel.Builder().setChannel(configuration.channel).setPreambleIndex(configuration.preambleIndex).build()).setRangingUpdateRate(1);
        byte[] peerAddress = this.deviceAddress;
        // The peer device gets a further copy, so the array inside the parameters is separate from
        // deviceAddress.
        RangingParameters build = rangingUpdateRate.addPeerDevice(UwbDevice.createForAddress(Arrays.copyOf(peerAddress, peerAddress.length))).build();
        Intrinsics.checkNotNullExpressionValue(build, "build(...)");
        this.parameters = build;
        this.callback = new UwbRangingCallback(this);
    }

    /** Passes the current session to the action when the event comes from the configured peer. */
    public static final void dispatchToSession(UwbRangingSession uwbRangingSession, UwbDevice uwbDevice, Function1 action) {
        ChunkCloser extraParams = uwbRangingSession.session;
        if (extraParams != null) {
            try {
                if (!Arrays.equals(uwbDevice.getAddress().getAddress(), uwbRangingSession.deviceAddress)) {
                    extraParams.clear();
                } else {
                    // An exception thrown by the action is caught below and clears the session,
                    // just as an event from a foreign device does.
                    action.invoke(extraParams);
                }
            } catch (Exception unused) {
                extraParams.clear();
            }
        }
    }

    /** The ranging session's observer, as PlaylistRangingSession registers it. */
    public final ChunkCloser getObserver() {
        return this.session;
    }

    public final void setObserver(ChunkCloser observer) {
        this.session = observer;
    }
}
