package app.mp4.recording;

/**
 * One track as Mp4Reader reads it from the moov: video or audio, its duration in microseconds,
 * sample rate, channel count, width and height (in that order in dimensions), its media timescale
 * and its duration in that timescale.
 */
public final class TrackDescriptor {
    public final boolean isVideo;
    public final long totalDuration;
    public final int sampleRate;
    public final int codecConfig;
    public final int width;
    public final int height;
    public final long timescale;
    public final long duration;

    public TrackDescriptor(boolean isVideo, long totalDuration, int[] dimensions, long timescale, long duration) {
        this.isVideo = isVideo;
        this.totalDuration = totalDuration;
        this.sampleRate = dimensions[0];
        // The channel count, which TrackInfo carries as codecConfig.
        this.codecConfig = dimensions[1];
        this.width = dimensions[2];
        this.height = dimensions[3];
        this.timescale = timescale;
        this.duration = duration;
    }
}
