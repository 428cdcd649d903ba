/*
 * Handles Wi-Fi Aware discovery events for one AwareLink. When a publish or subscribe session
 * starts, it is stored on the link and the link's sessionLatch is released; if the link is no
 * longer the host's active transfer, the session is closed instead. A subscriber that discovers a
 * peer advertising the link's serviceNameBytes records that peer and sends it the same bytes. A
 * matching incoming message then leads to AwareLink.requestDataPath for that peer. Send failures,
 * termination and config failure report errors to the link, and the last two also release the
 * latch.
 */
package app.discovery;

import android.net.wifi.aware.DiscoverySession;
import android.net.wifi.aware.DiscoverySessionCallback;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.PublishDiscoverySession;
import android.net.wifi.aware.SubscribeDiscoverySession;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;

public final class AwareDiscoveryCallback extends DiscoverySessionCallback {
  public final AwareLink session;

  public AwareDiscoveryCallback(AwareLink session) {
    this.session = session;
  }

  @Override
  public void onPublishStarted(@NonNull
  PublishDiscoverySession value) {
    try {
      if (!session.host.isActiveTransfer(
          session)) {
        value.close();
        return;
      }
      session.discoverySession = value;
    } finally {
      // Counting down in finally wakes whoever waits on sessionLatch whether the session was kept
      // or closed.
      session.sessionLatch.countDown();
    }
  }

  @Override
  public void onSubscribeStarted(@NonNull
  SubscribeDiscoverySession value) {
    try {
      if (!session.host.isActiveTransfer(
          session)) {
        value.close();
        return;
      }
      session.discoverySession = value;
    } finally {
      session.sessionLatch.countDown();
    }
  }

  @Override
  public void onServiceDiscovered(
      @NonNull
      PeerHandle handle,
      @NonNull
      byte[] info,
      @NonNull
      List<byte[]> filters) {
    // Only the subscriber side acts on discovery; a publisher learns its peer from the first
    // matching message instead.
    if (session.publisher
        || !session.host.isActiveTransfer(
        session)) {
      return;
    }
    // peerHandle is set once here, so only the first peer whose service info equals
    // serviceNameBytes is taken and later discoveries are ignored.
    if (
        session.peerHandle == null
            && Arrays.equals(
            info,
            session.serviceNameBytes)) {
      session.peerHandle = handle;
      try {
        DiscoverySession discovery = session.discoverySession;
        if (discovery != null) {
          // Message id 0 carries serviceNameBytes, which the peer's onMessageReceived compares
          // before it requests a data path.
          discovery.sendMessage(
              handle, 0, session.serviceNameBytes);
        }
      } catch (Exception __) {
        session.reportError("CONNECTION");
      }
    }
  }

  @Override
  public void onMessageReceived(
      @NonNull
      PeerHandle handle,
      @NonNull
      byte[] message) {
    if (!session.host.isActiveTransfer(session)
        || !Arrays.equals(
        message,
        session.serviceNameBytes)) {
      return;
    }
    PeerHandle peer =
        session.peerHandle;
    // Accepts the sender when no peer is known yet (the publisher's case) or when it is the peer
    // already chosen; messages from any other handle are dropped.
    if (peer == null
        || peer.equals(handle)) {
      session.peerHandle = handle;
      AwareLink.requestDataPath(
          session, handle);
    }
  }

  @Override
  public void onMessageSendFailed(int messageId) {
    session.reportError("CONNECTION");
  }

  @Override
  public void onSessionTerminated() {
    session.sessionLatch.countDown();
    session.reportError("UNAVAILABLE");
  }

  @Override
  public void onSessionConfigFailed() {
    // Counting down here too keeps a waiter from blocking when the session never starts.
    session.sessionLatch.countDown();
    session.reportError("UNAVAILABLE");
  }
}
