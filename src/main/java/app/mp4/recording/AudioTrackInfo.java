package app.mp4.recording;

/**
 * Tracks of one inspected recording: the AAC track's sample times and format, and for audio with
 * video the AVC track's frame count, frame times and size (zero without video). Times are in
 * microseconds.
 */
public final class AudioTrackInfo {
    public final long bytes;
    public final long durationUs;
    public final int sampleRate;
    public final int channels;
    /** Same as channels, under PreviewPlayer's name. */
    public final int channelCount;
    /** The last position a preview may seek to: the audio duration. */
    public final long maxPositionUs;
    public final long firstSampleUs;
    public final long secondSampleUs;
    public final long endSampleUs;
    public final int videoFrames;
    public final long firstFrameUs;
    public final long secondFrameUs;
    public final long endFrameUs;
    public final int width;
    public final int height;

    public AudioTrackInfo(long bytes, long durationUs, int sampleRate, int channels, long firstSampleUs,
            long secondSampleUs, long endSampleUs, int videoFrames, long firstFrameUs, long secondFrameUs,
            long endFrameUs, int width, int height) {
        this.bytes = bytes;
        this.durationUs = durationUs;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.channelCount = channels;
        this.maxPositionUs = durationUs;
        this.firstSampleUs = firstSampleUs;
        this.secondSampleUs = secondSampleUs;
        this.endSampleUs = endSampleUs;
        this.videoFrames = videoFrames;
        this.firstFrameUs = firstFrameUs;
        this.secondFrameUs = secondFrameUs;
        this.endFrameUs = endFrameUs;
        this.width = width;
        this.height = height;
    }
}
