// Stands in for WebRTC's Android SDK (org.webrtc, not served): the receiver of one remote track.
package org.webrtc;

public class RtpReceiver {
    private final String id;
    private final MediaStreamTrack track;

    public RtpReceiver(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    public String id() {
        return id;
    }

    /** Null once the receiver holds no track. */
    public MediaStreamTrack track() {
        return track;
    }
}
