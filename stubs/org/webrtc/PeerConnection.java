// Stands in for WebRTC's Android SDK (org.webrtc, not served): a peer connection (the callers only hold it).
package org.webrtc;

public class PeerConnection {
}
