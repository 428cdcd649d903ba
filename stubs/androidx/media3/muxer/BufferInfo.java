// Stands in for media3-muxer's BufferInfo (androidx.media3:media3-muxer is not served here): the timing, size and
// MediaCodec flags of one encoded sample handed to FragmentedMp4Muxer. Only what the project calls.
package androidx.media3.muxer;

public final class BufferInfo {
    public final long presentationTimeUs;
    public final int size;
    public final int flags;

    public BufferInfo(long presentationTimeUs, int size, int flags) {
        this.presentationTimeUs = presentationTimeUs;
        this.size = size;
        this.flags = flags;
    }
}
