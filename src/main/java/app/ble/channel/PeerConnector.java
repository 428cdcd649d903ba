package app.ble.channel;

import kotlin.jvm.functions.Function1;

/** Starts a connection to a device, as the central connect call does; GattCallbackHandler3 is one. */
public interface PeerConnector {
    /** autoConnect as for connectGatt; the next three arguments are options this side does not read; result gets Unit or the failure. */
    void connect(String deviceId, Boolean autoConnect, Object option1, Object option2, Object option3, Function1 result);
}
