package app.ble.channel;

/** What PermissionMessageHandler is given: the BLE plugin (a ConnectionJob). */
public interface PluginHolder {
}
