/*
 * A numbered byte span with its offset and size; end() gives offset + size, the first position
 * past the span.
 */
package app.mp4.recording;

public final class ByteRange {
    public final long offset;
    public final long size;
    public final int index;

    public ByteRange(int index, long offset, long size) {
        this.offset = offset;
        this.size = size;
        this.index = index;
    }

    /**
     * Throws ArithmeticException if offset + size overflows.
     */
    public final long end() {
        return Math.addExact(offset, size);
    }
}
