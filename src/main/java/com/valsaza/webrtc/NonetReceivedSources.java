/*
 * Tracks one live engine per Flutter messenger, and that engine's peers, so that a recording
 * session can borrow a peer's received audio track and, optionally, its video track. register and
 * retire keep two identity maps: messenger to engine, and owner to engine. Engine.attach makes a
 * Peer for each PeerConnection, and Peer.publish feeds received tracks into the peer's
 * OriginalReceivedSource. borrow walks messenger, then engine, then peer id, and asks that source
 * for a matching lease. Peer.dispose drains the source, and on success Engine.released unlinks the
 * peer. Locks are always taken in the order engines map, then Engine, then Peer.
 */
package com.valsaza.webrtc;

import com.valsaza.webrtc.record.OriginalReceivedSource;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.VideoTrack;

public final class NonetReceivedSources {

    /**
     * Keyed by messenger identity, with at most one engine per messenger. Its monitor also guards
     * owners and is taken before any Engine monitor.
     */
    private static final Map<BinaryMessenger, Engine> engines =
            new IdentityHashMap<>();
    /**
     * Keyed by owner identity. A retired engine's entry stays here while it still has connected
     * peers, so that released() can find it and drop it later.
     */
    private static final Map<Object, Engine> owners =
            new IdentityHashMap<>();

    /** The recording session's form of borrow: its retirement comes as a Runnable. */
    static public Borrowed borrow(
            BinaryMessenger owner,
            String peerId,
            String audioReceiverId,
            String audioTrackId,
            String videoReceiverId,
            String videoTrackId,
            Runnable retirement) {
        // The cast picks the Retirement overload, and the method reference adapts the Runnable to
        // it.
        return borrow(owner, peerId, audioReceiverId, audioTrackId, videoReceiverId, videoTrackId,
                (OriginalReceivedSource.Retirement) retirement::run);
    }

    /**
     * Throws IllegalStateException when the messenger has no engine, when the engine is retired or
     * lacks the peer id (find returns null), or when the peer has begun disposing. The source's
     * own borrow also throws unless the ids match exactly and the audio belongs to the peer's
     * first accepted stream.
     */
    static public Borrowed borrow(
            BinaryMessenger owner,
            String peerId,
            String audioReceiverId,
            String audioTrackId,
            String videoReceiverId,
            String videoTrackId,
            OriginalReceivedSource.Retirement retirement) {
        Engine engine;
        // The engines lock is released before the engine lock is taken, so this method never holds
        // both at once.
        synchronized (engines) {
            engine = engines.get(owner);
        }
        if (engine == null) {
            throw new IllegalStateException(
                    "Selected native engine unavailable");
        }
        Borrowed borrowed = new Borrowed();
        // Holding the engine lock keeps released() from removing the peer between find and the
        // borrow.
        synchronized (engine) {
            Peer peer = engine.find(peerId);
            if (peer == null) {
                throw new IllegalStateException(
                        "Selected native peer unavailable");
            }
            synchronized (peer) {
                // disposing is set by the first dispose call, so borrowing is refused from then
                // on, even before cleanup has finished.
                if (peer.disposing) {
                    throw new IllegalStateException(
                            "Selected native peer retiring");
                }
                borrowed.lease = peer.source.borrow(
                        engine,
                        peer.observer,
                        peer.connection,
                        audioReceiverId,
                        audioTrackId,
                        peer.streamId,
                        videoReceiverId,
                        videoTrackId,
                        retirement);
            }
        }
        return borrowed;
    }

    /**
     * Returns null unless the owner's engine belongs to this messenger. The engine returned may
     * already be retired.
     */
    static public Engine forOwner(
            BinaryMessenger engine,
            Object owner) {
        synchronized (engines) {
            Engine selected = owners.get(owner);
            return selected != null && selected.messenger == engine
                    ? selected : null;
        }
    }

    /**
     * Repeating the call with the same owner and messenger returns the same engine. The same owner
     * with another messenger throws. Example: owner A registers on messenger M and becomes M's
     * live engine. Owner B then registers on M, gets an engine marked retired, and A's engine is
     * retired as well while staying mapped to M.
     */
    static public Engine register(
            BinaryMessenger messenger,
            Object owner) {
        Engine replacement;
        Engine predecessor;
        synchronized (engines) {
            Engine registered = owners.get(owner);
            if (registered != null) {
                if (registered.messenger != messenger) {
                    throw new IllegalStateException("Foreign original engine");
                }
                return registered;
            }
            replacement = new Engine(messenger, owner);
            predecessor = engines.get(messenger);
            if (predecessor == null) {
                engines.put(messenger, replacement);
            } else {
                // The new engine is not put in engines, so borrow on this messenger keeps finding
                // the predecessor, whose find now returns null.
                replacement.retired = true;
            }
            owners.put(owner, replacement);
        }
        // Retiring runs lease retirement callbacks, so it happens outside the engines lock.
        if (predecessor != null) predecessor.retire();
        return replacement;
    }

    /**
     * Does nothing for an unknown owner or an owner registered on another messenger. The messenger
     * mapping is removed only when it points at this engine.
     */
    static public void retire(BinaryMessenger messenger, Object owner) {
        List<Peer> peers;
        synchronized (engines) {
            Engine engine = owners.get(owner);
            if (engine == null || engine.messenger != messenger) return;
            if (engines.get(messenger) == engine) {
                engines.remove(messenger);
            }
            synchronized (engine) {
                engine.retired = true;
                // detached lets released() drop the owner mapping once the last connected peer is
                // gone.
                engine.detached = true;
                peers = new ArrayList<>(engine.connections.keySet());
                // With no peers there is nothing to wait for, so the owner mapping is dropped at
                // once.
                if (peers.isEmpty()) owners.remove(owner);
            }
        }
        // Peer sources are retired outside every lock, because their retirement callbacks run
        // inline.
        for (Peer peer : peers) peer.source.retire();
    }

    static public final class Engine {

        final BinaryMessenger messenger;
        final Object owner;
        /**
         * peers holds at most one findable peer per id. connections holds every attached peer
         * until released() removes it.
         */
        final Map<String, Peer> peers = new HashMap<>();
        final Map<Peer, Boolean> connections = new IdentityHashMap<>();
        boolean retired;
        boolean detached;

        public Engine(BinaryMessenger messenger, Object owner) {
            this.messenger = messenger;
            this.owner = owner;
        }

        /**
         * Returns null for every id once the engine is retired.
         */
        public synchronized Peer find(String peerId) {
            return retired ? null : peers.get(peerId);
        }

        /**
         * Every new Peer goes into connections, but it becomes findable only if the engine is live
         * and the id is free. Example: attaching id "a" twice retires the first peer's source and
         * the second's, and peers keeps mapping "a" to the first until it is released.
         */
        public Peer attach(
                String peerId,
                Object observer,
                PeerConnection connection) {
            Peer peer = new Peer(this, observer, connection, peerId);
            Peer predecessor;
            boolean retired;
            synchronized (engines) {
                synchronized (this) {
                    predecessor = peers.get(peerId);
                    retired = this.retired || predecessor != null;
                    connections.put(peer, Boolean.TRUE);
                    if (!retired) peers.put(peerId, peer);
                }
                // Re-maps an unmapped owner so released() can later find and drop it.
                if (owners.get(owner) == null) owners.put(owner, this);
            }
            // Both retirements run after the locks are dropped.
            if (predecessor != null) predecessor.source.retire();
            if (retired) peer.source.retire();
            return peer;
        }

        /**
         * The id mapping is removed only when it still points at this peer, so a later peer with
         * the same id is left alone.
         */
        public void released(Peer peer) {
            synchronized (engines) {
                synchronized (this) {
                    connections.remove(peer);
                    if (peers.get(peer.id) == peer) peers.remove(peer.id);
                    if (detached && connections.isEmpty()
                            && owners.get(owner) == this) {
                        owners.remove(owner);
                    }
                }
            }
        }

        /**
         * Marks the engine retired and retires each attached peer's source, but leaves both static
         * maps unchanged.
         */
        public void retire() {
            List<Peer> attached;
            synchronized (this) {
                retired = true;
                attached = new ArrayList<>(connections.keySet());
            }
            for (Peer peer : attached) peer.source.retire();
        }
    }

    static public final class Peer {
        /**
         * Each execute starts a fresh daemon thread, so cleanup never runs on the calling thread.
         * dispatchCleanupTask refuses a task that runs inline.
         */
        private static final Executor releaseWorker =
                Peer::runInDaemonThread;
        final Engine engine;
        final Object observer;
        final PeerConnection connection;
        final String id;
        final OriginalReceivedSource<
                RtpReceiver, MediaStreamTrack, MediaStream> source;
        /**
         * Completions wait here until the drain ends, and are then handed the result once.
         */
        private final ArrayList<OriginalReceivedSource.Completion> completions =
                new ArrayList<>();
        /**
         * Null after a successful cleanup.
         */
        private Throwable disposeFailure;
        private boolean disposing;
        private boolean ended;
        /**
         * Set by the first publish that gets past the shape checks, and guarded by this.
         */
        String streamId;

        public Peer(
                Engine engine,
                Object observer,
                PeerConnection connection,
                String id) {
            this.engine = engine;
            this.observer = observer;
            this.connection = connection;
            this.id = id;
            source = new OriginalReceivedSource<>(
                    engine,
                    observer,
                    connection);
        }

        private static void runInDaemonThread(Runnable command) {
            Thread thread = new Thread(command, "NoNetReceivedPeerRelease");
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * Accepts only a receiver with exactly one stream and an audio or video track. Any other
         * shape retires the whole source. Example: a track on stream "s1" fixes streamId, and a
         * later track on "s2" retires the source.
         */
        public void publish(RtpReceiver receiver, MediaStream[] streams) {
            try {
                if (receiver == null || streams == null
                        || streams.length != 1 || streams[0] == null) {
                    source.retire();
                    return;
                }
                MediaStreamTrack track = receiver.track();
                if (track == null || (!(track instanceof VideoTrack)
                        && !(track instanceof AudioTrack))) {
                    source.retire();
                    return;
                }
                MediaStream stream = streams[0];
                String incomingStream = stream.getId();
                boolean matchingStream;
                synchronized (this) {
                    if (streamId == null) {
                        // streamId is fixed here even if source.publish then refuses the entry.
                        streamId = incomingStream;
                    }
                    matchingStream = streamId.equals(incomingStream);
                }
                if (!matchingStream) {
                    source.retire();
                    return;
                }
                // source.publish retires the source itself when the kind is already filled or the
                // stream differs.
                source.publish(
                        engine,
                        observer,
                        connection,
                        new OriginalReceivedSource.Entry<>(
                                receiver,
                                track,
                                stream,
                                receiver.id(),
                                track.id(),
                                incomingStream,
                                track instanceof VideoTrack));
            } catch (RuntimeException retired) {
                // Covers, among others, the IllegalArgumentException that Entry throws for an
                // invalid id.
                source.retire();
            }
        }

        /**
         * The first call starts the drain. Later calls before the end only queue their completion.
         * Calls after the end get the stored failure at once. A null completion is allowed.
         */
        public void dispose(
                OriginalReceivedSource.Cleanup cleanup,
                OriginalReceivedSource.Completion completion) {
            boolean begin;
            boolean done;
            Throwable failure;
            synchronized (this) {
                if (ended) {
                    failure = disposeFailure;
                } else {
                    failure = null;
                    if (completion != null) completions.add(completion);
                }
                done = ended;
                // begin is true only on the first call.
                begin = !disposing && !ended;
                disposing = true;
            }
            if (done) {
                if (completion != null) completion.ended(failure);
                return;
            }
            if (!begin) return;
            // Cleanup runs on a daemon thread once every lease is released and every callback is
            // closed. The lambda runs when cleanup ends or when dispatch fails.
            source.disposeAfterDrain(releaseWorker, cleanup,
                    ended -> {
                        List<OriginalReceivedSource.Completion> pending;
                        synchronized (this) {
                            this.ended = true;
                            disposeFailure = ended;
                            pending = new ArrayList<>(completions);
                            completions.clear();
                        }
                        // Only a successful cleanup unlinks the peer. After a failure it stays in
                        // connections, and so does a detached owner mapping.
                        if (ended == null) engine.released(this);
                        for (OriginalReceivedSource.Completion waiting : pending)
                            try { waiting.ended(ended); }
                            catch (RuntimeException ignored) {}
                    });
        }
    }

    /**
     * Holds the lease set by NonetReceivedSources.borrow, which is non-null once borrow returns.
     */
    static public final class Borrowed {
        private OriginalReceivedSource<RtpReceiver, MediaStreamTrack, MediaStream>
                .Lease lease;

        private Borrowed() {}

        public AudioTrack audio() {
            // A lease always has audio, because the source's borrow requires it.
            return (AudioTrack) lease.audio.track;
        }

        public VideoTrack video() {
            OriginalReceivedSource.Entry<RtpReceiver, MediaStreamTrack, MediaStream> entry = lease.video;
            // Null when the borrow asked for no video.
            return entry == null ? null : (VideoTrack) entry.track;
        }

        /**
         * Turns false once the lease is released or the source retires.
         */
        public boolean current() { return lease.current(); }

        /**
         * Repeated calls do nothing. Releasing the last lease may start cleanup.
         */
        public void released() { lease.release(); }
    }
}
