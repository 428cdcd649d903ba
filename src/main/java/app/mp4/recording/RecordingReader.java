/*
 * Implements TrackReader for a closed recording in one of two ways, chosen by mode. In mode 0,
 * open parses the fragmented MP4 metadata into an Mp4FragmentReader, and each TrackReader call
 * maps onto one of its methods. In any other mode, open reads the first 36 bytes, builds either a
 * mode-0 RecordingReader or a LegacyRecordingReader over the same source, and forwards each call
 * to it. open must be called first and only once. close releases the source and its admission,
 * either directly or through the delegate, and returns at once after a successful close.
 */
package app.mp4.recording;

import app.sources.ByteSource;
import com.valsaza.webrtc.record.RecordingAdmission;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;

/**
 * Reads a closed recording, either through its fragmented MP4 metadata or by
 * picking a reader from the file prefix.
 */
public final class RecordingReader implements TrackReader {
  /**
   * Mode 0 reads the fragmented metadata directly; every other value sniffs the prefix and
   * delegates.
   */
  public final int mode;
  /**
   * Holds an Mp4FragmentReader in mode 0 and a TrackReader otherwise; it is null until open stores
   * it and is cleared by a successful close.
   */
  public Object delegate;
  public Object source;
  /**
   * Set before the size check and any parsing, so a failed open cannot be retried.
   */
  public boolean started;
  public boolean released;

  /**
   * Both branches reject null and store the source the same way; only the message differs.
   */
  public RecordingReader(RecordingDataSource dataSource, int mode) {
    this.mode = mode;
    switch (mode) {
      case 1:
        if (dataSource == null) {
          throw new IllegalArgumentException("Missing original source");
        }
        source = dataSource;
        return;
      default:
        if (dataSource == null) {
          throw new IllegalArgumentException("Missing original closed source");
        }
        source = dataSource;
        return;
    }
  }

  /**
   * Leaves source null.
   */
  public RecordingReader() {
    mode = 2;
  }

  /**
   * The reader of a ClosedInspection's file (DispatchTask kind 9 of app.playback.dispatch): mode 1
   * over the file's first length bytes, with the inspection's cancellation check.
   */
  public RecordingReader(InspectedFile file, long length, CancelCheck check) {
    this(new PreviewDataSource(file.owned, length, new PreviewCallback(3, check)), 1);
  }

  @Override
  public void open() {
    try {
        switch (mode) {
            default: {
        PreviewDataSource dataSource = (PreviewDataSource) source;
        if (started || released) {
          throw new IOException("Original reader retired");
        }
        started = true;
        // The sniff needs 36 bytes: the 28-byte ftyp box, then the next box's 8-byte header, whose
        // type sits at bytes 32 to 35.
        if (dataSource.getSize() < 36L) {
          throw new IOException("Closed recording prefix unavailable");
        }
        byte[] prefix = new byte[36];
        int read = 0;
        // readAt may return fewer bytes than asked, so this loops; a count of zero or less, or one
        // larger than the gap, is treated as failure rather than spinning forever or overrunning
        // the array.
        while (read < prefix.length) {
          int next = dataSource.readAt(read, prefix, read, prefix.length - read);
          if (next <= 0 || next > prefix.length - read) {
            throw new IOException("Closed recording prefix retired");
          }
          read += next;
        }
        // A 28-byte ftyp box (isom, iso2, mp41) directly followed by a moov box.
        TrackReader reader = readInt(0, prefix) == 28
                && readInt(4, prefix) == 0x66747970
                && readInt(8, prefix) == 0x69736f6d
                && readInt(12, prefix) == 0x20000
                && readInt(16, prefix) == 0x69736f6d
                && readInt(20, prefix) == 0x69736f32
                && readInt(24, prefix) == 0x6d703431
                && readInt(32, prefix) == 0x6d6f6f76
            ? new RecordingReader(dataSource, 0)
            : new LegacyRecordingReader(dataSource);
        // Stored before open is called, so close still closes the delegate if its open throws.
        delegate = reader;
        reader.open();
        break;
      }
            case 0: {
        if (started || released) {
          throw new IOException("Original metadata reader retired");
        }
        started = true;
        Mp4FragmentReader fragmentReader = new Mp4FragmentReader(new ByteSource(18, this));
        delegate = fragmentReader;
        // Rejects reopening; openAttempted is set before parsing, so a failed parse leaves the
        // fragment reader unusable.
        fragmentReader.require(!fragmentReader.openAttempted && !fragmentReader.closed);
        fragmentReader.openAttempted = true;
        ByteSource byteSource = fragmentReader.dataSource;
        long declaredBytes = byteSource.n();
        fragmentReader.fileLength = declaredBytes;
        // Declared sizes of zero, or above 2,000,000,000 bytes, are rejected before any parsing.
        fragmentReader.require(declaredBytes > 0L && declaredBytes <= 2000000000L);
        Mp4Reader sampleTable = new Mp4Reader(byteSource);
        // Parses from offset 0; the position where parsing stops becomes the offset of the first
        // fragment.
        sampleTable.parse(0);
        fragmentReader.sampleTable = sampleTable;
        ArrayList<TrackInfo> declaredTracks = new ArrayList<>();
        // The list follows the map's iteration order, so the track indexes callers use are
        // positions in this list.
        for (Map.Entry<Integer, TrackDescriptor> entry : sampleTable.tracks.entrySet()) {
          declaredTracks.add(new TrackInfo(entry.getKey(), entry.getValue()));
        }
        fragmentReader.tracks = declaredTracks;
        fragmentReader.trackCount = declaredTracks.size();
        fragmentReader.require(declaredTracks.size() == fragmentReader.trackCount);
        fragmentReader.nextFragmentOffset = sampleTable.position;
        // The per-track arrays are sized to trackCount, so valid track indexes run from 0 to
        // trackCount - 1.
        fragmentReader.trackOffsets = new long[fragmentReader.trackCount];
        fragmentReader.trackEndTimes = new long[fragmentReader.trackCount];
        fragmentReader.selectedTracks = new boolean[fragmentReader.trackCount];
        fragmentReader.opened = true;
        break;
      }
    }
    } catch (Throwable e) {
      // Rethrows any failure unchanged, including IOException, even though open declares no
      // checked exception.
      throw sneakyThrow(e);
    }
  }

  @Override
  public int sampleCount() {
        switch (mode) {
            default: {
        return delegateReader().sampleCount();
      }
            // In mode 0 the count is the number of tracks parsed from the metadata.
            case 0: {
        Mp4FragmentReader reader = metadataReader();
        reader.checkOpen();
        return reader.trackCount;
      }
    }
  }

  @Override
  public Sample sampleAt(int index) {
        switch (mode) {
            default: {
        return delegateReader().sampleAt(index);
      }
            case 0: {
        return metadataReader().getTrackFormat(index);
      }
    }
  }

  @Override
  public long getStartTime() {
        switch (mode) {
            default: {
        return delegateReader().getStartTime();
      }
            case 0: {
        return metadataReader().getSampleSize();
      }
    }
  }

  @Override
  public long getEndTime() {
        switch (mode) {
            default: {
        return delegateReader().getEndTime();
      }
            case 0: {
        return metadataReader().getSampleTime();
      }
    }
  }

  @Override
  public boolean isAtEnd() {
        switch (mode) {
            default: {
        return delegateReader().isAtEnd();
      }
            case 0: {
        return metadataReader().advance();
      }
    }
  }

  @Override
  public void close() throws IOException {
        switch (mode) {
            default: {
        TrackReader reader = (TrackReader) delegate;
        if (released) {
          return;
        }
        // No delegate means open failed before choosing a reader, so the source is released here
        // in order: close it, retire the admission, then drain it.
        if (reader == null) {
          PreviewDataSource dataSource = (PreviewDataSource) source;
          dataSource.close();
          RecordingAdmission admission = dataSource.admission;
          admission.retire();
          admission.drain();
        } else {
          // The delegate shares the source and takes over releasing it; if it does not report
          // itself released, this throws and stays unreleased, keeping the delegate so close can
          // be tried again.
          reader.close();
          if (!reader.isReleased()) {
            throw new IOException("Original reader remains owned");
          }
        }
        delegate = null;
        released = true;
        break;
      }
            case 0: {
        // Mode 0 releases the source directly; the fragment reader is only dropped, not closed.
        PreviewDataSource dataSource = (PreviewDataSource) source;
        if (released) {
          return;
        }
        dataSource.close();
        RecordingAdmission admission = dataSource.admission;
        admission.retire();
        admission.drain();
        delegate = null;
        released = true;
        break;
      }
    }
  }

  @Override
  public boolean isReleased() {
        switch (mode) {
            default: {
        return released;
      }
            case 0: {
        return released;
      }
    }
  }

  @Override
  public int getCurrentIndex() {
        switch (mode) {
            default: {
        return delegateReader().getCurrentIndex();
      }
            case 0: {
        return metadataReader().getSampleTrack();
      }
    }
  }

  @Override
  public void seek(int trackIndex) {
        switch (mode) {
            default: {
        delegateReader().seek(trackIndex);
        break;
      }
            case 0: {
        metadataReader().selectTrack(trackIndex);
        break;
      }
    }
  }

  public Mp4FragmentReader metadataReader() {
    Mp4FragmentReader reader = (Mp4FragmentReader) delegate;
    // Fails before open, after a successful close, and when open failed before the fragment reader
    // was stored.
    if (reader == null || released) {
      throw sneakyThrow(new IOException("Original metadata reader unavailable"));
    }
    return reader;
  }

  public TrackReader delegateReader() {
    TrackReader reader = (TrackReader) delegate;
    // Fails before open has chosen a reader and after a successful close.
    if (reader == null || released) {
      throw sneakyThrow(new IOException("Original reader unavailable"));
    }
    return reader;
  }

  public static int readInt(int offset, byte[] bytes) {
    // Reads big-endian, ByteBuffer's default order: bytes 00 00 00 1C give 28.
    return ByteBuffer.wrap(bytes, offset, 4).getInt();
  }

  /** Rethrows a checked exception without declaring it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets any Throwable pass as T; the RuntimeException return type only lets
    // callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
