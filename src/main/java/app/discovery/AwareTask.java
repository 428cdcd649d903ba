/*
 * Runnable that carries up to three objects and an int, and picks its job from kind. Kind 0
 * connects a Wi-Fi Aware socket over a given network, with retries. Any other kind finishes an
 * audio write and reports the result to Flutter.
 */
package app.discovery;

import android.net.Network;

import io.flutter.plugin.common.MethodChannel;

import java.net.Inet6Address;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class AwareTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int value;

    public AwareTask(Object first, Object second, Object third, int value, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.value = value;
    }

    @Override public void run() {
        switch (kind) {
            case 0: {
                AwareConnection state = (AwareConnection) first;
                Network network = (Network) second;
                Inet6Address address = (Inet6Address) third;
                int port = value;
                Socket connected = null;
                // Makes at most three attempts (attempt 1 to 3) and stops early once the
                // connection is closed. The worst case is 3 × (750 ms wait + 7000 ms connect
                // timeout) = 23.25 s.
                for (int attempt = 1; attempt < 4 && !state.closed.get(); attempt++) {
                    Socket candidate = null;
                    try {
                        Thread.sleep(750L); if (state.closed.get()) break;
                        candidate = network.getSocketFactory().createSocket();
                        // The socket is published before connect so that closing the connection
                        // (AwareCloser kind 0 closes state.socket) can abort a connect still in
                        // progress.
                        state.socket = candidate; candidate.setTcpNoDelay(true); candidate.setKeepAlive(true);
                        candidate.connect(new InetSocketAddress(address, port), 7000); connected = candidate; break;
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and stops retrying; an interrupted close
                        // must not lead into another attempt.
                        Thread.currentThread().interrupt(); if (candidate != null) try { candidate.close(); } catch (Exception ignored) {} break;
                    } catch (Exception ignored) {
                        if (candidate != null) {
                            try { candidate.close(); } catch (Exception ignoredAlso) {}
                        }
                    }
                }
                if (connected == null) {
                    // After a close, a failed connect is expected and is not reported as an error.
                    if (!state.closed.get()) {
                        state.fail("CONNECTION");
                    }
                    return;
                }
                state.onSocketAccepted(connected);
                return;
            }
            default: {
                PlaybackSession stream = (PlaybackSession) first;
                TalkiePcmPlugin manager = (TalkiePcmPlugin) second;
                MethodChannel.Result result = (MethodChannel.Result) third;
                int written = value;
                stream.writing = false;
                // A stream replaced while writing is released and answers 0 instead of an error.
                if (!manager.isActiveSession(stream)) {
                    manager.finishSession(stream, null);
                    result.success(0);
                } else if (written >= 0 && written % 2 == 0) {
                    // Reports the write in two-byte units.
                    result.success(written / 2);
                } else {
                    manager.finishSession(stream, null);
                    result.error("AUDIO_WRITE", null, null);
                }
                return;
            }
        }
    }
}
