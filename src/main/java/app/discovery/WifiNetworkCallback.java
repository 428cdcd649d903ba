package app.discovery;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import app.tasks.TaskRunnable;

/**
 * Network callback of a WifiHotspotSession (kind 0). Events are handed to the plugin handler:
 * link properties of the joined network start the local proxy (TaskRunnable kind 9), and a network
 * that is lost or never comes fails the session with CONNECTION.
 */
public final class WifiNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final int kind;
    public final WifiHotspotSession session;

    public WifiNetworkCallback(int kind, WifiHotspotSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void onAvailable(Network network) {
        LinkProperties linkProperties = this.session.plugin.connectivityManager.getLinkProperties(network);
        if (linkProperties != null) {
            this.session.plugin.handler.post(new TaskRunnable(this.session, linkProperties, network, 9));
        }
    }

    @Override
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        this.session.plugin.handler.post(new TaskRunnable(this.session, linkProperties, network, 9));
    }

    @Override
    public void onLost(Network network) {
        this.session.reportError("CONNECTION");
    }

    @Override
    public void onUnavailable() {
        this.session.reportError("CONNECTION");
    }
}
