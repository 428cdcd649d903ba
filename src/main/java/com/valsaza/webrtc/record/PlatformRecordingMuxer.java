/*
 * Adapts the platform MediaMuxer to RecordingMuxer, writing MPEG-4 to the given output path. Each
 * method forwards directly to the wrapped muxer.
 */
package com.valsaza.webrtc.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

final class PlatformRecordingMuxer implements RecordingMuxer {
    private final MediaMuxer original;

    /**
     * The IOException from opening the output propagates to the caller.
     */
    public PlatformRecordingMuxer(String output) throws IOException {
        original = new MediaMuxer(output,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    @Override public int addTrack(MediaFormat format) {
        return original.addTrack(format);
    }

    @Override public void start() { original.start(); }

    @Override public void writeSampleData(int track, ByteBuffer bytes,
                                          MediaCodec.BufferInfo info) {
        original.writeSampleData(track, bytes, info);
    }

    @Override public void stop() { original.stop(); }

    @Override public void release() { original.release(); }
}
