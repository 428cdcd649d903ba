package app.mp4.recording;

/**
 * The format of one track of a recording: sample MIME type, duration in microseconds, and the
 * picture size (video) or sample rate and channel count (audio); the other kind's values are 0.
 */
public class Sample {
    public final String mimeType;
    public final long durationUs;
    public final int width;
    public final int height;
    public final int sampleRate;
    public final int channelCount;

    public Sample(String mimeType, long durationUs, int width, int height, int sampleRate, int channelCount) {
        this.mimeType = mimeType;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public boolean isVideo() {
        return "video/avc".equals(mimeType);
    }
}
