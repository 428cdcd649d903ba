package app.mp4.recording;

/**
 * Extractor-style access to the samples of a recording: its tracks and formats, then one sample
 * at a time (time, size and track) in file order once every track is selected.
 */
public interface SampleReader {
    int getTrackCount();

    PluginHost getTrackFormat(int index);

    /** The current sample's time in microseconds, or -1 at the end. */
    long getSampleTime();

    /** The current sample's size in bytes, or -1 at the end. */
    long getSampleSize();

    /** The current sample's track index, or -1 at the end. */
    int getSampleTrack();

    void selectTrack(int index);

    /** Steps to the next sample; false when there is none. */
    boolean advance();
}
