/*
 * Receives ConnectivityManager callbacks for a Wi-Fi Aware data path and forwards them to the
 * owner it was built for: an AwareLink through session, or an AwareConnection through connection,
 * with the other left null. Availability, capability and link-property events are posted as tasks
 * to the owner's handler, so the owner's state changes on that handler's thread rather than on the
 * thread delivering the callback. Loss and unavailability fail the owner directly with
 * "CONNECTION". The two static methods record the network and, on API 29 and later, the peer's
 * IPv6 address and port from WifiAwareNetworkInfo, then start the connection.
 */
package app.discovery;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.aware.WifiAwareNetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import adapter.DispatchTask;
import app.dispatch2.DispatchRunnable;
import app.playback.dispatch.BackgroundTask;
import app.tasks.TaskRunnable;

public final class AwareNetworkCallback extends ConnectivityManager.NetworkCallback {
  public final AwareLink session;
  /** The AwareConnection this callback serves instead, when it was made for one. */
  public final AwareConnection connection;

  public AwareNetworkCallback(AwareLink session) {
    this.session = session;
    this.connection = null;
  }

  public AwareNetworkCallback(AwareConnection connection) {
    this.session = null;
    this.connection = connection;
  }

  // The AwareConnection form of applyCapabilities (DispatchRunnable kind 3).
  public static void onCapabilities(AwareConnection connection, Network value, NetworkCapabilities capabilities) {
    // A callback for a connection the plugin no longer treats as its current link changes nothing.
    if (!connection.plugin.isCurrentLink(connection)) {
      return;
    }
    connection.network = value;
    // getTransportInfo exists only from API 29, so on older devices the address and port keep
    // their earlier values and the connect goes ahead with them.
    if (Build.VERSION.SDK_INT >= 29) {
      TransportInfo transport = capabilities.getTransportInfo();
      WifiAwareNetworkInfo peer = transport instanceof WifiAwareNetworkInfo ? (WifiAwareNetworkInfo) transport : null;
      // A transport that is not WifiAwareNetworkInfo, or that has no address, leaves any earlier
      // peerAddress in place.
      if (peer != null && peer.getPeerIpv6Addr() != null) {
        connection.peerAddress = peer.getPeerIpv6Addr();
      }
      // Only the non-publisher side takes a port, and a port of zero or less is never recorded.
      if (!connection.publisher && peer != null && peer.getPort() > 0) {
        connection.peerPort = peer.getPort();
      }
    }
    connection.linkLocalConnect();
  }

  // Takes the peer's address and port from the Aware transport info, then starts the peer link.
  public static void applyCapabilities(AwareLink session, Network value, NetworkCapabilities capabilities) {
    // Same stale guard for the AwareLink form: it returns unless the host still treats this link
    // as its active transfer.
    if (!session.host.isActiveTransfer(
        session)) {
      return;
    }
    session.network = value;
    if (Build.VERSION.SDK_INT >= 29) {
      TransportInfo transport = capabilities.getTransportInfo();
      WifiAwareNetworkInfo peer = transport instanceof
          WifiAwareNetworkInfo
          ? (WifiAwareNetworkInfo) transport
          : null;
      // The null check on peer keeps getPeerIpv6Addr from being called on a missing transport
      // info.
      if ((
          peer != null
              ? peer.getPeerIpv6Addr()
              : null)
          != null) {
        session.peerAddress = peer.getPeerIpv6Addr();
      }
      if (
          !session.publisher
              && peer != null
              && peer.getPort() > 0) {
        session.peerPort = peer.getPort();
      }
    }
    session.startPeerLink();
  }

  @Override
  public void onAvailable(@NonNull
  Network value) {
    if (connection != null) {
      // Connection callbacks go to the plugin's mainHandler; AwareLink callbacks below go to the
      // host's handler.
      connection.plugin.mainHandler.post(new DispatchTask(13, connection, value));
      return;
    }
    session.host.handler.post(
        new BackgroundTask(
            11, session, value));
  }

  @Override
  public void onCapabilitiesChanged(
      @NonNull
      Network value,
      @NonNull
      NetworkCapabilities caps) {
    if (connection != null) {
      connection.plugin.mainHandler.post(new DispatchRunnable(connection, value, caps, 3));
      return;
    }
    session.host.handler.post(
        new
            TaskRunnable(
            session, value, caps, 3));
  }

  @Override
  public void onLinkPropertiesChanged(
      @NonNull
      Network value,
      @NonNull
      LinkProperties links) {
    if (connection != null) {
      connection.plugin.mainHandler.post(new DispatchRunnable(connection, value, links, 4));
      return;
    }
    session.host.handler.post(
        new
            TaskRunnable(
            session, value, links, 4));
  }

  @Override
  public void onLost(@NonNull
  Network value) {
    if (connection != null) {
      // Loss is not posted; the owner is failed directly on the callback thread.
      connection.fail("CONNECTION");
      return;
    }
    session.reportError("CONNECTION");
  }

  @Override
  public void onUnavailable() {
    if (connection != null) {
      connection.fail("CONNECTION");
      return;
    }
    session.reportError("CONNECTION");
  }
}
