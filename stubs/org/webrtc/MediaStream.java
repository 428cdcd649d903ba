// Stands in for WebRTC's Android SDK (org.webrtc, not served): a media stream, known by its id.
package org.webrtc;

public class MediaStream {
    private final String id;

    public MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
