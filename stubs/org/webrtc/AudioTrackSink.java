// Stands in for WebRTC's Android SDK (org.webrtc, not served): receives the PCM data of an audio track.
package org.webrtc;

import java.nio.ByteBuffer;

public interface AudioTrackSink {
    void onData(ByteBuffer audioData, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames,
            long absoluteCaptureTimestampMs);
}
