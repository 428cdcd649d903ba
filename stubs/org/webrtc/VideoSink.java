// Stands in for WebRTC's Android SDK (org.webrtc, not served): receives the frames of a video track.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
