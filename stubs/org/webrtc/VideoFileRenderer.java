// Stands in for WebRTC's Android SDK (org.webrtc, not served): a renderer that writes frames to a file.
package org.webrtc;

public class VideoFileRenderer {
    /** Renders one I420 frame on the renderer's thread (an R8 name of a WebRTC lambda); the stand-in writes nothing. */
    public static void d(VideoFileRenderer renderer, VideoFrame.I420Buffer buffer, VideoFrame frame) {
    }
}
