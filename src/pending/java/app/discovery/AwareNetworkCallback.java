package app.discovery;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.aware.WifiAwareNetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;

import app.playback.dispatch.BackgroundTask;
import app.tasks.TaskRunnable;

public final class AwareNetworkCallback extends ConnectivityManager.NetworkCallback {
  public final AwareLink session;

  public AwareNetworkCallback(AwareLink session) {
    this.session = session;
  }

  // Takes the peer's address and port from the Aware transport info, then starts the peer link.
  public static void applyCapabilities(AwareLink session, Network value, NetworkCapabilities capabilities) {
    if (!session.host.isActiveTransfer(
        session)) {
      return;
    }
    session.network = value;
    // Transport info is read only from API 29. Below that, address and port keep their earlier
    // values and the peer link still starts.
    if (Build.VERSION.SDK_INT >= 29) {
      TransportInfo transport = capabilities.getTransportInfo();
      WifiAwareNetworkInfo peer = transport instanceof
          WifiAwareNetworkInfo
          ? (WifiAwareNetworkInfo) transport
          : null;
      // A missing peer address leaves the previous one in place.
      if ((
          peer != null
              ? peer.getPeerIpv6Addr()
              : null)
          != null) {
        session.peerAddress = peer.getPeerIpv6Addr();
      }
      // Only the subscriber takes the port, and only a positive one; zero or a missing port keeps
      // the old value.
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
    // Network events are posted to the host's handler, so link state changes on that handler's
    // thread rather than the connectivity callback's.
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
    session.host.handler.post(
        new
            TaskRunnable(
            session, value, links, 4));
  }

  @Override
  public void onLost(@NonNull
  Network value) {
    // Loss and unavailability are reported directly, without posting.
    session.reportError("CONNECTION");
  }

  @Override
  public void onUnavailable() {
    session.reportError("CONNECTION");
  }
}
