/*
 * Opens a recorded MP4 from a RecordingSource, choosing how to read it from its first 36 bytes. A
 * dispatching reader checks that prefix for the same ftyp layout RecordingChannel accepts,
 * followed by a moov type. On a match it opens a mode-0 RecordingReader over the same source; any
 * other prefix goes to ClosedRecordingReader. Mode 0 parses the boxes into a MetadataTable of
 * per-track entries. Queries forward to the delegate and fail before open() or after release().
 * Each reader opens only once, and release() closes the source and retires its admission.
 */
package app.recording;

import com.valsaza.webrtc.record.RecordingAdmission;
import lombok.SneakyThrows;
import media.MediaSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

public final class RecordingReader implements MetadataReader {
  /**
   * In mode 0 this is a MetadataTable; in other modes it is the MetadataReader chosen by open().
   */
  public Object delegate;
  public boolean started;
  public boolean closed;
  public Object source;
  // 0: original metadata reader, otherwise: dispatching reader
  public final int mode;

  /**
   * Builds a dispatching reader with no source assigned.
   */
  public RecordingReader() {
    mode = 2;
  }

  /**
   * Every mode requires a source; modes 1 and the default differ only in the error message.
   */
  public RecordingReader(RecordingSource source, int mode) {
    this.mode = mode;
    switch (mode) {
      case 1:
        if (source == null) throw new IllegalArgumentException("Missing original source");
        this.source = source;
        return;
      default:
        if (source == null) throw new IllegalArgumentException("Missing original closed source");
        this.source = source;
        return;
    }
  }

  @SneakyThrows
  @Override
  public void open() {
    switch (mode) {
      case 0: {
        // A reader opens only once, and never after release().
        if (started || closed) throw new IOException("Original metadata reader retired");
        started = true;
        MetadataTable table = new MetadataTable(new MediaSource(23, this));
        delegate = table;
        table.check(!table.opened && !table.closed);
        table.opened = true;
        MediaSource tableSource = table.source;
        long size = tableSource.size();
        table.fileSize = size;
        // The file must hold between 1 and 2,000,000,000 bytes.
        table.check(size > 0 && size <= 2000000000L);
        BoxParser parser = new BoxParser(tableSource);
        parser.parse(0);
        table.parser = parser;
        ArrayList<TrackEntry> tracks = new ArrayList<>();
        // Raw entries map an Integer track id to its TrackBox, so the track order is the parser's
        // map order.
        for (Object item : parser.tracks.entrySet()) {
          Map.Entry entry = (Map.Entry) item;
          tracks.add(new TrackEntry(((Integer) entry.getKey()).intValue(), (TrackBox) entry.getValue()));
        }
        table.tracks = tracks;
        table.trackCount = tracks.size();
        table.check(table.tracks.size() == table.trackCount);
        table.root = table.parser.root;
        int count = table.trackCount;
        // Per-track position, time and end arrays are sized to the track count.
        table.trackPositions = new long[count];
        table.trackTimes = new long[count];
        table.trackEnded = new boolean[count];
        // ready is set only after every field above has been filled.
        table.ready = true;
        return;
      }
      default: {
        RecordingSource source = (RecordingSource) this.source;
        if (started || closed) throw new IOException("Original reader retired");
        started = true;
        // A source shorter than the 36-byte prefix fails before any read.
        if (source.getSize() < 36L) throw new IOException("Closed recording prefix unavailable");
        byte[] header = new byte[36];
        // Reads until all 36 bytes arrive. A zero, negative or oversized count fails, so a stalled
        // source cannot loop forever.
        for (int offset = 0; offset < header.length; ) {
          int count = source.readAt(offset, header, offset, header.length - offset);
          if (count <= 0 || count > header.length - offset)
            throw new IOException("Closed recording prefix retired");
          offset += count;
        }
        MetadataReader reader;
        // ftyp box with brands isom/iso2/mp41 followed directly by moov
        if (readIntAt(0, header) != 28
            || readIntAt(4, header) != 1718909296
            || readIntAt(8, header) != 1769172845
            || readIntAt(12, header) != 131072
            || readIntAt(16, header) != 1769172845
            || readIntAt(20, header) != 1769172786
            || readIntAt(24, header) != 1836069937
            || readIntAt(32, header) != 1836019574) {
          reader = new ClosedRecordingReader(source);
        } else {
          reader = new RecordingReader(source, 0);
        }
        // The delegate is stored before opening, so release() can still reach it if open() throws.
        delegate = reader;
        reader.open();
        return;
      }
    }
  }

  @Override
  public SampleRecord getSample(int index) {
    switch (mode) {
      case 0:
        return requireMetadata().getSample(index);
      default:
        return requireReader().getSample(index);
    }
  }

  @Override
  public int getSampleCount() {
    switch (mode) {
      case 0: {
        MetadataTable table = requireMetadata();
        // In mode 0 the count returned is the number of tracks.
        table.ensureReady();
        return table.trackCount;
      }
      default:
        return requireReader().getSampleCount();
    }
  }

  @Override
  public boolean isEmpty() {
    switch (mode) {
      case 0:
        return requireMetadata().isEmpty();
      default:
        return requireReader().isEmpty();
    }
  }

  @Override
  public long getDuration() {
    switch (mode) {
      case 0:
        return requireMetadata().getDuration();
      default:
        return requireReader().getDuration();
    }
  }

  @Override
  public long getStartTime() {
    switch (mode) {
      case 0:
        return requireMetadata().getStartTime();
      default:
        return requireReader().getStartTime();
    }
  }

  @Override
  public void release() throws IOException {
    switch (mode) {
      case 0: {
        RecordingSource source = (RecordingSource) this.source;
        // closed is set last, so if closing or retiring throws, release can be tried again.
        if (closed) return;
        source.close();
        RecordingAdmission admission = source.admission;
        admission.retire();
        admission.drain();
        delegate = null;
        closed = true;
        return;
      }
      default: {
        RecordingSource source = (RecordingSource) this.source;
        if (closed) return;
        MetadataReader reader = (MetadataReader) delegate;
        if (reader != null) {
          // Releasing the delegate hands off closing the shared source; a delegate that reports
          // itself still open makes this release fail.
          reader.release();
          if (!((MetadataReader) delegate).isClosed()) throw new IOException("Original reader remains owned");
        } else {
          // When no delegate exists, the source is closed and retired directly.
          source.close();
          RecordingAdmission admission = source.admission;
          admission.retire();
          admission.drain();
        }
        delegate = null;
        closed = true;
        return;
      }
    }
  }

  @Override
  public int getCurrentIndex() {
    switch (mode) {
      case 0:
        return requireMetadata().getCurrentIndex();
      default:
        return requireReader().getCurrentIndex();
    }
  }

  @Override
  public void setCurrentIndex(int index) {
    switch (mode) {
      case 0:
        requireMetadata().setCurrentIndex(index);
        return;
      default:
        requireReader().setCurrentIndex(index);
        return;
    }
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @SneakyThrows
  public MetadataTable requireMetadata() {
    MetadataTable value = (MetadataTable) delegate;
    if (value == null || closed) throw new IOException("Original metadata reader unavailable");
    return value;
  }

  @SneakyThrows
  public MetadataReader requireReader() {
    MetadataReader value = (MetadataReader) delegate;
    if (value == null || closed) throw new IOException("Original reader unavailable");
    return value;
  }

  public static int readIntAt(int offset, byte[] bytes) {
    // Reads a big-endian int at the given byte offset.
    return ByteBuffer.wrap(bytes, offset, 4).getInt();
  }
}
