// Stands in for the Flutter embedding: a codec between message values and bytes.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    /** Encodes the message; the buffer is ready to read (position 0), or null for no message. */
    ByteBuffer encodeMessage(T message);

    /** Decodes from the buffer's position; null gives null. */
    T decodeMessage(ByteBuffer message);
}
