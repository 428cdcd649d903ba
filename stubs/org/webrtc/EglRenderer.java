// Stands in for WebRTC's Android SDK (org.webrtc, not served): a renderer that draws frames with EGL.
package org.webrtc;

import java.util.concurrent.CountDownLatch;

/**
 * f and b are the bodies (R8 names of WebRTC lambdas) that the renderer posts to its thread to detach a listener
 * and then release the caller waiting on the latch. The stand-in keeps no listeners, so only the latch is left.
 */
public class EglRenderer {
    public interface FrameListener {
    }

    public interface RenderListener {
    }

    public static void f(EglRenderer renderer, CountDownLatch latch, FrameListener listener) {
        latch.countDown();
    }

    public static void b(EglRenderer renderer, CountDownLatch latch, RenderListener listener) {
        latch.countDown();
    }
}
