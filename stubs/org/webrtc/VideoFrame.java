// Stands in for WebRTC's Android SDK (org.webrtc, not served): a video frame, holding a reference-counted buffer
// that can be read as I420 planes.
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoFrame {
    /** Frame pixels of some layout. */
    public interface Buffer {
        int getWidth();

        int getHeight();

        /** The pixels as I420 planes; the caller releases the returned buffer. */
        I420Buffer toI420();

        void retain();

        void release();
    }

    /** A frame buffer in I420 layout. */
    public interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }
}
