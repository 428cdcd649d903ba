package app.ble.channel;

/**
 * The part of the BLE plugin that the permission handlers reach: the runtime-permission helper,
 * set while an activity hosts the engine. GattCallbackHandler3, the plugin's main class, is one.
 */
public abstract class ConnectionJob implements PluginHolder {
    /** Read by other classes only to make sure this class is initialised. */
    public static final int ACTION_POLL = 0;
    public static final int logTag = 0;

    public PermissionHandler permissionHandler;
}
