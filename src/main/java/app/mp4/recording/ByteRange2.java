/*
 * An immutable offset and size pair whose offset and size are non-negative, and whose size fits in
 * 32 unsigned bits.
 */
package app.mp4.recording;

public final class ByteRange2 { public final long offset; public final long size; public ByteRange2(long offset, long size) { FragmentWriter.require(offset >= 0 && size >= 0 && size <= 0xffffffffL); this.offset = offset; this.size = size; } }
