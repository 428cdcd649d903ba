package app.mp4.recording;

/**
 * One box inside a buffer that FragmentWriter parses: its start offset, its 32-bit size including
 * the 8-byte header, and its four-character type.
 */
public final class Mp4Box {
    public final int start;
    public final int size;
    public final int type;

    public Mp4Box(int start, int size, int type) {
        this.start = start;
        this.size = size;
        this.type = type;
    }

    public int end() {
        return start + size;
    }
}
