package app.mp4.recording;

/** One box inside a moof that Mp4FragmentReader parses: offset in the buffer, 32-bit size, type. */
public final class BoxHeader {
    public final int offset;
    public final int size;
    public final int type;

    public BoxHeader(int offset, int size, int type) {
        this.offset = offset;
        this.size = size;
        this.type = type;
    }
}
