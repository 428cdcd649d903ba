/*
 * Writes encoded samples into a container; writeOwned closes the capture lease only after
 * writeSampleData returns, so a failed write leaves the lease, and its budget share, held.
 */
package com.valsaza.webrtc.record;

import androidx.media3.common.ParserException;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface RecordingMuxer {
  int addTrack(MediaFormat format) throws ParserException;

  void start();

  void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) throws IOException;

  default void writeOwned(
      int track, ByteBuffer data, MediaCodec.BufferInfo info, RecordingCaptureBudget.Lease lease)
      throws IOException {
    writeSampleData(track, data, info);
    if (lease != null) {
      lease.close();
    }
  }

  void stop();

  void release();
}
