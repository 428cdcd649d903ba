package app.mp4.recording;

/** A track format as Mp4FragmentReader reads it from the recording's own moov. */
public final class PluginHost extends Sample {
    public PluginHost(String mimeType, long durationUs, int width, int height, int sampleRate, int channelCount) {
        super(mimeType, durationUs, width, height, sampleRate, channelCount);
    }
}
