package com.valsaza.webrtc;

import com.valsaza.webrtc.record.OriginalReceivedSource;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStreamTrack;
import org.webrtc.RtpReceiver;
import org.webrtc.VideoTrack;

/**
 * The received tracks that WebRTC peer connections of one engine (keyed by its messenger) have
 * published, by peer connection id, and their loans to local recordings. A peer connection's
 * observer publishes each remote audio or video track as it arrives; a recording borrows the one
 * audio track (and video track) it names and holds them until it releases the loan. Retiring a
 * peer's source ends every loan of it.
 */
public final class NonetReceivedSources {
  private static final Map<Object, Map<String, Published>> ENGINES = new IdentityHashMap<>();

  private static final class Published {
    final Object observer;
    // The source compares its owners and the stream by identity, so each is kept as one object.
    final String peer;
    final OriginalReceivedSource<RtpReceiver, MediaStreamTrack, String> source;
    String streamId;

    Published(Object engine, Object observer, String peerConnectionId) {
      this.observer = observer;
      this.peer = peerConnectionId;
      this.source = new OriginalReceivedSource<>(engine, observer, peerConnectionId);
    }
  }

  private NonetReceivedSources() {}

  /**
   * Publishes one received track of a peer connection. The first publication fixes the peer's
   * observer; a publication the source refuses retires it.
   */
  public static boolean publish(
      Object engine,
      Object observer,
      String peerConnectionId,
      RtpReceiver receiver,
      String streamId,
      boolean video) {
    Published published;
    synchronized (ENGINES) {
      Map<String, Published> peers = ENGINES.computeIfAbsent(engine, key -> new HashMap<>());
      published = peers.get(peerConnectionId);
      if (published == null) {
        published = new Published(engine, observer, peerConnectionId);
        peers.put(peerConnectionId, published);
      }
      if (published.streamId == null) published.streamId = streamId;
    }
    MediaStreamTrack track = receiver == null ? null : receiver.track();
    String stream = streamId != null && streamId.equals(published.streamId) ? published.streamId : streamId;
    return published.source.publish(engine, observer, published.peer,
        new OriginalReceivedSource.Entry<>(receiver, track, stream,
            receiver == null ? null : receiver.id(), track == null ? null : track.id(), streamId, video));
  }

  /** Retires a peer's source, as when its connection closes; its loans stop being current. */
  public static void retire(Object engine, String peerConnectionId) {
    Published published;
    synchronized (ENGINES) {
      Map<String, Published> peers = ENGINES.get(engine);
      published = peers == null ? null : peers.remove(peerConnectionId);
      if (peers != null && peers.isEmpty()) ENGINES.remove(engine);
    }
    if (published != null) published.source.retire();
  }

  /**
   * Lends the named audio track (and video track when its ids are given) of a peer connection of
   * this engine. onRetired runs when the source retires while lent. Throws when they are not
   * published exactly so.
   */
  public static Borrowed borrow(
      Object engine,
      String peerConnectionId,
      String audioReceiverId,
      String audioTrackId,
      String videoReceiverId,
      String videoTrackId,
      Runnable onRetired) {
    Published published;
    synchronized (ENGINES) {
      Map<String, Published> peers = ENGINES.get(engine);
      published = peers == null ? null : peers.get(peerConnectionId);
    }
    if (published == null || onRetired == null) {
      throw new IllegalStateException("Original received source missing");
    }
    OriginalReceivedSource<RtpReceiver, MediaStreamTrack, String>.Lease lease =
        published.source.borrow(engine, published.observer, published.peer, audioReceiverId, audioTrackId,
            published.streamId, videoReceiverId, videoTrackId, onRetired::run);
    if (lease == null) throw new IllegalStateException("Original received source missing");
    return new Borrowed(lease);
  }

  /** One recording's loan of a peer's received tracks. */
  public static final class Borrowed {
    private final OriginalReceivedSource<RtpReceiver, MediaStreamTrack, String>.Lease lease;

    Borrowed(OriginalReceivedSource<RtpReceiver, MediaStreamTrack, String>.Lease lease) {
      this.lease = lease;
    }

    /** Whether the loan still holds: not released and the source not retired. */
    public boolean current() {
      return lease.current();
    }

    public AudioTrack audio() {
      return (AudioTrack) lease.audio.track;
    }

    /** Null without video. */
    public VideoTrack video() {
      return lease.video == null ? null : (VideoTrack) lease.video.track;
    }

    /** Ends the loan. */
    public void released() {
      lease.release();
    }
  }
}
