// Stands in for WebRTC's Android SDK (org.webrtc, not served): a track of a media stream.
package org.webrtc;

public class MediaStreamTrack {
    private final String id;

    public MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
