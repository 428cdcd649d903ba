/*
 * Builds a 44100 Hz AudioTrack whose buffer size comes from a frame count and whose usage the
 * caller chooses.
 */
package app.discovery;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

public final class AudioPlayer {
  public final AudioTrack track;

  public AudioPlayer(int frames, int usage) {
    AudioTrack.Builder builder =
        new AudioTrack.Builder()
            .setAudioFormat(
                new AudioFormat.Builder()
                    .setSampleRate(44100)
                    .setChannelMask(4)
                    .setEncoding(2)
                    .build())
            .setAudioAttributes(
                new AudioAttributes.Builder().setUsage(usage).setContentType(4).build())
            .setTransferMode(0);
    // frames must be 1 to 44100, which is at most one second at this rate; the buffer is frames*2
    // bytes, so 1000 frames give 2000 bytes.
    if (1 > frames || frames >= 44101) {
      throw new IllegalArgumentException("Failed requirement.");
    }
    AudioTrack build = builder.setBufferSizeInBytes(frames * 2).build();
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(build, "build(...)");
    this.track = build;
  }}
