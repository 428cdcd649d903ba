/*
 * Opens an audio file with MediaExtractor and reads the format of its first track into an
 * AudioTrackInfo. close releases the extractor, and readTrackInfo cannot be used after that.
 */
package app.discovery;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import kotlin.io.CloseableKt;

public final class MediaTrackReader implements Closeable {
  public final MediaExtractor extractor;

  public MediaTrackReader(File file) throws IOException {
    this.extractor = new MediaExtractor();
    try {
      FileInputStream stream = new FileInputStream(file);
      try {
        this.extractor.setDataSource(stream.getFD());
      } catch (Throwable error) {
        CloseableKt.closeFinally(stream, error);
        throw error;
      }
      stream.close();
    } catch (Exception e) {
      // Any failure while opening releases the extractor before rethrowing, so a failed
      // constructor leaves nothing to close.
      this.extractor.release();
      throw e;
    }
  }

  public final AudioTrackInfo readTrackInfo() {
    // Always reads track 0, so the file must have at least one track; duration, sample rate and
    // channel count become null when the format lacks them.
    MediaFormat format = this.extractor.getTrackFormat(0);
    return new AudioTrackInfo(
        format.getString("mime"),
        format.containsKey("durationUs") ? Long.valueOf(format.getLong("durationUs")) : null,
        format.containsKey("sample-rate")
            ? Integer.valueOf(format.getInteger("sample-rate"))
            : null,
        format.containsKey("channel-count")
            ? Integer.valueOf(format.getInteger("channel-count"))
            : null);
  }

  @Override
  public final void close() {
    this.extractor.release();
  }}
