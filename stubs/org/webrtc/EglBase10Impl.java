// Stands in for WebRTC's Android SDK (org.webrtc, not served): the EGL 1.0 setup.
package org.webrtc;

public class EglBase10Impl {
    public static class EglConnection {
        /** The connection's posted task (an R8 name of a WebRTC lambda); the stand-in holds no EGL state. */
        public static void a() {
        }
    }
}
