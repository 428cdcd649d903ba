package app.mp4.recording;

/**
 * One fragment that FragmentWriter.buildFragment rewrote: the enlarged moof, how many queued
 * samples of each track it holds, each track's decode position and end time after it, the size of
 * its mdat payload, and the source and output positions that follow its mdat. It takes effect only
 * when applied with its mdat payload size (expectedOffset) after the mdat has been written.
 */
public final class Fragment {
    public final FragmentWriter owner;
    public final byte[] moof;
    public final int[] entryCounts;
    public final long[] timestamps;
    public final long[] endTimes;
    public final long mdatSize;
    public final long expectedOffset;
    public final long nextDataOffset;
    public final long nextEndOffset;

    public Fragment(FragmentWriter owner, byte[] moof, int[] entryCounts, long[] timestamps, long[] endTimes,
                    long mdatSize, long nextDataOffset, long nextEndOffset) {
        this.owner = owner;
        this.moof = moof;
        this.entryCounts = entryCounts;
        this.timestamps = timestamps;
        this.endTimes = endTimes;
        this.mdatSize = mdatSize;
        this.expectedOffset = mdatSize;
        this.nextDataOffset = nextDataOffset;
        this.nextEndOffset = nextEndOffset;
    }
}
