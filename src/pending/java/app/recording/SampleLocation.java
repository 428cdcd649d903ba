/*
 * Immutable file offset and size; the size must fit the unsigned 32-bit field that complete()
 * patches.
 */
package app.recording;

public final class SampleLocation {
  public final long offset;
  public final long size;

  public SampleLocation(long offset, long size) {
    TrackIndex.validate(offset >= 0 && size >= 0 && size <= 0xFFFF_FFFFL);
    this.offset = offset;
    this.size = size;
  }
}
