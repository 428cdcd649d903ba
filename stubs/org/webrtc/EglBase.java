// Stands in for WebRTC's Android SDK (org.webrtc, not served): the EGL setup that renderers share.
package org.webrtc;

public interface EglBase {
    /** The EGL context that a renderer draws in. */
    interface Context {
    }
}
