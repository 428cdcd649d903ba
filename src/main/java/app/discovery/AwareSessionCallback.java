package app.discovery;

import android.net.wifi.aware.DiscoverySession;
import android.net.wifi.aware.DiscoverySessionCallback;
import android.net.wifi.aware.PeerHandle;
import android.net.wifi.aware.PublishDiscoverySession;
import android.net.wifi.aware.SubscribeDiscoverySession;

import java.util.Arrays;
import java.util.List;

/**
 * Discovery-session callback for one AwareConnection. Starting either session, or its end,
 * releases failLatch, so a thread waiting on it never blocks forever. The subscriber answers the
 * first matching peer with its service-name bytes; the publisher asks for a data path to the peer
 * whose message carries those bytes.
 */
public final class AwareSessionCallback extends DiscoverySessionCallback {
  public final AwareConnection owner;

  public AwareSessionCallback(AwareConnection owner) {
    this.owner = owner;
  }

  @Override
  public void onPublishStarted(PublishDiscoverySession value) {
    try {
      if (!owner.plugin.isCurrentLink(owner)) {
        value.close();
        return;
      }
      owner.discoverySession = value;
    } finally {
      owner.failLatch.countDown();
    }
  }

  @Override
  public void onSubscribeStarted(SubscribeDiscoverySession value) {
    try {
      if (!owner.plugin.isCurrentLink(owner)) {
        value.close();
        return;
      }
      owner.discoverySession = value;
    } finally {
      owner.failLatch.countDown();
    }
  }

  @Override
  public void onServiceDiscovered(PeerHandle handle, byte[] info, List<byte[]> filters) {
    // Only the subscriber reacts to discovery, and only for the first peer whose service info
    // equals the service name.
    if (owner.publisher || !owner.plugin.isCurrentLink(owner)) {
      return;
    }
    if (owner.peerHandle == null && Arrays.equals(info, owner.serviceNameBytes)) {
      owner.peerHandle = handle;
      try {
        DiscoverySession discovery = owner.discoverySession;
        if (discovery != null) {
          discovery.sendMessage(handle, 0, owner.serviceNameBytes);
        }
      } catch (Exception e) {
        owner.fail("CONNECTION");
      }
    }
  }

  @Override
  public void onMessageReceived(PeerHandle handle, byte[] message) {
    if (!owner.plugin.isCurrentLink(owner) || !Arrays.equals(message, owner.serviceNameBytes)) {
      return;
    }
    PeerHandle peer = owner.peerHandle;
    // A data path is requested for the first matching peer or the one already known.
    if (peer == null || peer.equals(handle)) {
      owner.peerHandle = handle;
      AwareConnection.requestPeerNetwork(owner, handle);
    }
  }

  @Override
  public void onMessageSendFailed(int messageId) {
    owner.fail("CONNECTION");
  }

  @Override
  public void onSessionTerminated() {
    owner.failLatch.countDown();
    owner.fail("UNAVAILABLE");
  }

  @Override
  public void onSessionConfigFailed() {
    owner.failLatch.countDown();
    owner.fail("UNAVAILABLE");
  }
}
