// Stands in for the WebRTC Flutter plugin (the flutter_webrtc fork that com.valsaza.webrtc extends; not served): its peer connections.
package com.valsaza.webrtc;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.webrtc.AudioTrack;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

/**
 * Registers with NonetReceivedSources for the engine's messenger on attach and retires on detach. No remote peer
 * exists here: a connection that Dart creates on FlutterWebRTC.Method receives one remote audio track at once,
 * publishes it through Peer.publish and tells Dart its ids in an "onTrack" event on
 * FlutterWebRTC/peerConnectionEvent<id> when Dart listens there. peerConnectionClose disposes the peer through the
 * hooks (after any recording lets go of its track) and answers once the disposal has ended.
 */
public final class FlutterWebRTCPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String CHANNEL = "FlutterWebRTC.Method";
    private static final String EVENTS = "FlutterWebRTC/peerConnectionEvent";

    private final Map<String, Connection> connections = new LinkedHashMap<>();
    private BinaryMessenger messenger;
    private MethodChannel channel;
    private NonetReceivedSources.Engine engine;
    private int created;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        messenger = binding.getBinaryMessenger();
        engine = NonetReceivedSources.register(messenger, this);
        channel = new MethodChannel(messenger, CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        NonetReceivedSources.retire(messenger, this);
        List<Connection> open;
        synchronized (connections) {
            open = new ArrayList<>(connections.values());
            connections.clear();
        }
        for (Connection connection : open) {
            connection.close(null);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "createPeerConnection": {
                Connection connection;
                synchronized (connections) {
                    connection = new Connection("pc-" + ++created);
                    connections.put(connection.id, connection);
                }
                connection.receive();
                result.success(Collections.singletonMap("peerConnectionId", connection.id));
                break;
            }
            case "peerConnectionClose": {
                Connection connection;
                synchronized (connections) {
                    connection = connections.remove(call.<String>argument("peerConnectionId"));
                }
                if (connection == null) {
                    result.error("peerConnectionCloseFailed", "peerConnection is null", null);
                } else {
                    connection.close(result);
                }
                break;
            }
            default:
                result.notImplemented();
        }
    }

    /** One peer connection, which is also its observer (the owner that the hooks know it by). */
    private final class Connection implements EventChannel.StreamHandler {
        final String id;
        final PeerConnection peerConnection = new PeerConnection();
        final EventChannel events;
        final NonetReceivedSources.Peer peer;
        final MediaStream stream;
        final AudioTrack track;
        final RtpReceiver receiver;

        Connection(String id) {
            this.id = id;
            stream = new MediaStream(id + "-stream");
            track = new AudioTrack(id + "-audio");
            receiver = new RtpReceiver(id + "-receiver-audio", track);
            events = new EventChannel(messenger, EVENTS + id);
            events.setStreamHandler(this);
            peer = engine.attach(id, this, peerConnection);
        }

        /** The remote track arrives. */
        void receive() {
            peer.publish(receiver, new MediaStream[] {stream});
        }

        @Override
        public void onListen(Object arguments, EventChannel.EventSink sink) {
            Map<String, Object> track = new LinkedHashMap<>();
            track.put("id", this.track.id());
            track.put("label", this.track.id());
            track.put("kind", "audio");
            track.put("enabled", true);
            Map<String, Object> stream = new LinkedHashMap<>();
            stream.put("streamId", this.stream.getId());
            stream.put("ownerTag", id);
            stream.put("audioTracks", Collections.singletonList(track));
            stream.put("videoTracks", Collections.emptyList());
            Map<String, Object> receiver = new LinkedHashMap<>();
            receiver.put("receiverId", this.receiver.id());
            receiver.put("track", track);
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("event", "onTrack");
            event.put("streams", Collections.singletonList(stream));
            event.put("track", track);
            event.put("receiver", receiver);
            sink.success(event);
        }

        @Override
        public void onCancel(Object arguments) {
        }

        /** Disposes the peer through the hooks; result (if any) gets the end of its disposal. */
        void close(final MethodChannel.Result result) {
            peer.dispose(track::dispose, failure -> {
                events.setStreamHandler(null);
                if (result == null) {
                    return;
                }
                if (failure == null) {
                    result.success(null);
                } else {
                    result.error("peerConnectionCloseFailed", String.valueOf(failure), null);
                }
            });
        }
    }
}
