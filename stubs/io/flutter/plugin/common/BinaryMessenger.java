// Stands in for the Flutter embedding: the binary channel messenger between the app and Dart.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends a message to Dart on the channel, without a reply. */
    void send(String channel, ByteBuffer message);

    /** Sends a message to Dart on the channel; callback gets Dart's reply (null: no handler). */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets the handler for messages from Dart on the channel; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }
}
