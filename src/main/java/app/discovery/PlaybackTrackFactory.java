/*
 * Builds a single AudioTrack for mono 16-bit PCM at 44.1 kHz, with a caller-chosen usage and a
 * buffer measured in frames. Construction throws before build if the frame count is out of range.
 */
package app.discovery;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackTrackFactory {
    public final AudioTrack track;

    public PlaybackTrackFactory(int frames, int usage) {
        // Mono 16-bit PCM at 44.1 kHz; the buffer holds from one frame up to one second.
        AudioTrack.Builder builder = new AudioTrack.Builder().setAudioFormat(new AudioFormat.Builder().setSampleRate(44100).setChannelMask(4).setEncoding(2).build()).setAudioAttributes(new AudioAttributes.Builder().setUsage(usage).setContentType(4).build()).setTransferMode(0);
        // frames must lie in 1..44100. Example: 44100 passes and gives 88200 bytes, while 0 or
        // 44101 throws IllegalArgumentException.
        if (1 > frames || frames >= 44101) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Two bytes per frame, because each mono frame is one 16-bit sample.
        AudioTrack audioTrackBuild = builder.setBufferSizeInBytes(frames * 2).build();
        Intrinsics.checkNotNullExpressionValue(audioTrackBuild, "build(...)");
        this.track = audioTrackBuild;
    }
}
