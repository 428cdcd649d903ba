package app.sources;

import app.mp4.recording.PreviewDataSource;
import app.mp4.recording.RecordingReader;

import java.io.IOException;

/**
 * Kind 15: the lease token of a RecordingBinding (target), installed in its ownership gate while
 * the binding holds it. Kind 18: the bytes of a closed recording that a RecordingReader (target)
 * reads, for the MP4 box readers.
 */
public final class ByteSource {
  public final int kind;
  public final Object target;

  public ByteSource(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  private PreviewDataSource data() {
    return (PreviewDataSource) ((RecordingReader) target).source;
  }

  /** Size of the recording in bytes. */
  public long size() throws IOException {
    return data().getSize();
  }

  public long n() throws IOException {
    return size();
  }

  /** Reads up to length bytes at offset into buffer[start..]; the count read, or -1 at the end. */
  public int readAt(long offset, byte[] buffer, int start, int length) throws IOException {
    return data().readAt(offset, buffer, start, length);
  }

  public int read(long offset, byte[] buffer, int start, int length) throws IOException {
    return readAt(offset, buffer, start, length);
  }
}
