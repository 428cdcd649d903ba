package audio;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;

import java.util.Arrays;

/**
 * Reads 16-bit PCM from the config's audio source at the encoder format's sample rate and channel
 * count, one buffer of the recorder's minimum size at a time.
 */
public final class AudioReader {
    public final AudioRecord record;
    public final int bufferSize;

    @SuppressLint("MissingPermission")
    public AudioReader(AudioConfig config, MediaFormat format) {
        int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelMask = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        this.bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT), 2048);
        this.record = new AudioRecord(config.audioSource, sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize * 2);
    }

    /** The bytes read, or an empty array when nothing was read. */
    public byte[] read() {
        byte[] buffer = new byte[this.bufferSize];
        int count = this.record.read(buffer, 0, buffer.length);
        return count <= 0 ? new byte[0] : Arrays.copyOf(buffer, count);
    }
}
