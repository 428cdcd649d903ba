// Stands in for WebRTC's Android SDK (org.webrtc, not served): a video frame (the callers only pass it on).
package org.webrtc;

public class VideoFrame {
    /** A frame buffer in I420 layout. */
    public interface I420Buffer {
    }
}
