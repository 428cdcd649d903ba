package app.mp4.recording;

/** One sample of the fragment Mp4FragmentReader holds: its track index, time in microseconds, size. */
public final class FragmentSample {
    public final int track;
    public final long time;
    public final long size;

    public FragmentSample(int track, long time, long size) {
        this.track = track;
        this.time = time;
        this.size = size;
    }
}
