// Stands in for WebRTC's Android SDK (org.webrtc, not served): an audio track, which feeds its sinks.
package org.webrtc;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;

/**
 * A received track, as the device's audio thread plays it: while any sink is attached, a thread of the track hands
 * each sink a 10 ms block of 16-bit mono PCM at 48 kHz (a quiet 440 Hz tone) every 10 ms; it ends when the last sink
 * goes or the track is disposed.
 */
public class AudioTrack extends MediaStreamTrack {
    private static final int SAMPLE_RATE = 48_000;
    private static final int FRAMES = SAMPLE_RATE / 100;
    private static final long BLOCK_NS = 10_000_000L;
    private final List<AudioTrackSink> sinks = new CopyOnWriteArrayList<>();
    private Thread feeder;
    private boolean disposed;

    public AudioTrack(String id) {
        super(id);
    }

    public synchronized void addSink(AudioTrackSink sink) {
        if (disposed) {
            return;
        }
        sinks.add(sink);
        if (feeder == null) {
            feeder = new Thread(this::feed, "AudioTrack " + id());
            feeder.setDaemon(true);
            feeder.start();
        }
    }

    public synchronized void removeSink(AudioTrackSink sink) {
        sinks.remove(sink);
    }

    /** Drops the sinks; the track feeds nothing more. */
    public synchronized void dispose() {
        disposed = true;
        sinks.clear();
    }

    private void feed() {
        try {
            play();
        } finally {
            // A sink that threw ends the thread; the next addSink starts another.
            synchronized (this) {
                if (feeder == Thread.currentThread()) {
                    feeder = null;
                }
            }
        }
    }

    private void play() {
        ByteBuffer block = ByteBuffer.allocateDirect(FRAMES * 2).order(ByteOrder.LITTLE_ENDIAN);
        long frame = 0;
        long due = System.nanoTime();
        while (true) {
            synchronized (this) {
                if (sinks.isEmpty()) {
                    feeder = null;
                    return;
                }
            }
            block.clear();
            for (int i = 0; i < FRAMES; i++, frame++) {
                block.putShort((short) (2000 * Math.sin(2 * Math.PI * 440 * frame / SAMPLE_RATE)));
            }
            long capturedMs = System.currentTimeMillis();
            for (AudioTrackSink sink : sinks) {
                block.rewind();
                sink.onData(block, 16, SAMPLE_RATE, 1, FRAMES, capturedMs);
            }
            due += BLOCK_NS;
            long wait = due - System.nanoTime();
            if (wait > 0) {
                LockSupport.parkNanos(wait);
            }
        }
    }
}
