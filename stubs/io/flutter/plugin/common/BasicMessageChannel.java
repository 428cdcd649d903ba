// Stands in for the Flutter embedding: a named channel of codec-encoded messages (the Pigeon channels).
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;

public final class BasicMessageChannel<T> {
    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends the message to Dart; callback gets the decoded reply (null when Dart has no handler). */
    public void send(T message, final Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message), callback == null ? null : new BinaryMessenger.BinaryReply() {
            @Override
            public void reply(ByteBuffer reply) {
                T decoded;
                try {
                    decoded = codec.decodeMessage(reply);
                } catch (RuntimeException e) {
                    Log.e("BasicMessageChannel#" + name, "Failed to decode reply", e);
                    return;
                }
                // Only a failure to decode is caught here, so an exception thrown by callback
                // itself propagates to whoever delivered the reply; Flutter's reply handler
                // catches and logs that as well.
                callback.reply(decoded);
            }
        });
    }

    /** Sets the handler of messages from Dart; null removes it. */
    public void setMessageHandler(final MessageHandler<T> handler) {
        messenger.setMessageHandler(name, handler == null ? null : new BinaryMessenger.BinaryMessageHandler() {
            @Override
            public void onMessage(ByteBuffer message, final BinaryMessenger.BinaryReply reply) {
                try {
                    handler.onMessage(codec.decodeMessage(message), new Reply<T>() {
                        @Override
                        public void reply(T value) {
                            reply.reply(codec.encodeMessage(value));
                        }
                    });
                } catch (RuntimeException e) {
                    Log.e("BasicMessageChannel#" + name, "Failed to handle message", e);
                    reply.reply(null);
                }
            }
        });
    }

    public interface MessageHandler<T> {
        void onMessage(T message, Reply<T> reply);
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
