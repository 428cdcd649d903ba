package ble;

import kotlin.jvm.functions.Function1;

/**
 * The central plugin's connection listener under the A-line name: dispatch sends a connection
 * change of one device to Dart through the plugin's callback channel.
 */
public final class DeviceHolder {
    public final BleController plugin;

    public DeviceHolder(BleController plugin) {
        this.plugin = plugin;
    }

    /** The two unnamed arguments are options the A line passed along; the channel takes none. */
    public final void dispatch(String address, boolean connected, String error, Object option1, Object option2, Function1 reply) {
        plugin.respond(address, connected, error, option1, option2, reply);
    }
}
