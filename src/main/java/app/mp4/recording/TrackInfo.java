/*
 * Holds per-track metadata copied from a TrackDescriptor, plus the track id. Mp4FragmentReader
 * matches tfhd ids against trackId, scales decode times by timescale, checks end times against
 * duration and bounds sample times by totalDuration.
 */
package app.mp4.recording;

public final class TrackInfo {
    public final int trackId;
    public final boolean isVideo;
    public final long timescale;
    public final long totalDuration;
    public final long duration;
    public final int width;
    public final int height;
    public final int sampleRate;
    public final int codecConfig;

    public TrackInfo(int trackId, TrackDescriptor track) {
        this.trackId = trackId;
        this.isVideo = track.isVideo;
        this.timescale = track.timescale;
        this.duration = track.duration;
        this.totalDuration = track.totalDuration;
        this.width = track.width;
        this.height = track.height;
        this.sampleRate = track.sampleRate;
        this.codecConfig = track.codecConfig;
    }
}
