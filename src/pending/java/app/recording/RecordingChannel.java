/*
 * Accepts a fragmented MP4 byte stream through write(), checks it box by box with a small state
 * machine, and appends accepted bytes to an owned file that must start empty. An 8-byte buffer
 * gathers each box header. Other boxes are buffered whole and handed to the TrackIndex, while mdat
 * payload bytes stream straight to the file. Each moof is held back until its mdat header passes
 * the byte budget. Every file write is bracketed by checks that the file's position and size equal
 * the tracked position. Callers must close() before complete() or flushPending().
 */
package app.recording;

import completion.CompletionResult;
import fr.talremex.nonetchat.monitor.RecordingOwnedFile;
import lombok.SneakyThrows;
import storage.RecordingFileHandle;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public final class RecordingChannel implements WritableByteChannel {
  public final FileSink file;
  public final long limit;
  public final TrackIndex index;
  public final int maxMoovSize;
  /**
   * Holds one box header, a big-endian 32-bit size then a type, gathered across write calls and
   * cleared once consumed.
   */
  public final ByteBuffer headerBuffer = ByteBuffer.allocate(8);
  /**
   * The two limit errors are preallocated so that recordFailure, isLimitCause and complete() can
   * recognise them by identity.
   */
  public final IOException fragmentLimitError = new IOException("Owned recording fragment limit");
  public final IOException durationLimitError = new IOException("Owned recording duration limit");
  public ByteBuffer fragmentBuffer;
  public MetadataBox pendingBox;
  public IOException limitError = fragmentLimitError;
  public long position;
  /**
   * File position just past the moov box; complete() refuses any patch that would not end at or
   * before it.
   */
  public long payloadEnd;
  /**
   * Payload bytes still expected in state 5, set from pendingBox.offset.
   */
  public long remainingPayload;
  // 1: ftyp, 2: moov, 3: moof, 4: mdat header, 5: mdat payload
  public int state = 1;
  public boolean closed;
  public boolean finished;
  public boolean writing;
  /**
   * Holds the first error that is not a limit error; once set, writes fail and complete() refuses
   * to run.
   */
  public Throwable failure;
  public CompletionResult result;

  public RecordingChannel(RecordingFileHandle owned, long durationLimit, TrackSpec... tracks) {
    // limit caps the file position in bytes, so the whole file stays within 2,000,000,000 bytes.
    require(owned != null && durationLimit > 0 && durationLimit <= 2000000000L);
    // An empty file at offset zero keeps the file in step with position, which starts at 0.
    require(((RecordingOwnedFile) owned.file).position() == 0 && ((RecordingOwnedFile) owned.file).size() == 0);
    file = owned;
    limit = durationLimit;
    index = new TrackIndex(tracks);
    maxMoovSize = tracks.length * 52 + 2424;
  }

  @Override public boolean isOpen() {
    return !closed;
  }

  @SneakyThrows
  @Override public int write(ByteBuffer buffer) {
    // Set only by this call, so a rejected reentrant call does not clear the flag owned by the
    // active write.
    boolean acquired = false;
    try {
      checkOpen();
      require(!writing && buffer != null);
      writing = true;
      acquired = true;
      int written = buffer.remaining();
      while (buffer.hasRemaining()) {
        // The slice stops at remainingPayload, so the next box's bytes stay in the buffer. With
        // 100 bytes left and 250 supplied, 100 are written and the other 150 are parsed as the
        // next moof header.
        if (state == 5) {
          long sampleBytes = Math.min(remainingPayload, buffer.remaining());
          ByteBuffer sample = buffer.slice();
          sample.limit((int) sampleBytes);
          // This still runs when the write fails partway, so the buffer and the counter advance
          // only by the bytes that reached the file.
          try { writeBytes(sample); } finally {
            buffer.position(buffer.position() + sample.position());
            remainingPayload -= sample.position();
          }
          if (remainingPayload == 0) {
            index.commitMetadata(pendingBox, pendingBox.offset);
            pendingBox = null;
            state = 3;
          }
        } else if (fragmentBuffer != null) {
          copyAvailable(buffer, fragmentBuffer);
          if (!fragmentBuffer.hasRemaining()) consumeBox();
        } else {
          copyAvailable(buffer, headerBuffer);
          if (!headerBuffer.hasRemaining()) readBoxHeader();
        }
      }
      return written;
    } catch (Exception | Error error) {
      // A limit raised by the index becomes a duration stop. abortAtLimit marks the stream
      // finished and throws durationLimitError, which recordFailure ignores.
      if (index.limitReached && error == index.limitError) {
        abortAtLimit();
        throw error;
      }
      recordFailure(error);
      throw error;
    } finally {
      if (acquired) writing = false;
    }
  }

  @SneakyThrows
  @Override public void close() {
    // Closing during a write records a failure and leaves the channel open.
    if (writing) {
      IOException error = new IOException("Native recording write is still active");
      recordFailure(error);
      throw error;
    }
    if (closed) return;
    closed = true;
    // Unless the stream stopped at a limit, it must end in state 3 with no partly read header or
    // box; otherwise the failure recorded here makes complete() refuse.
    if (!finished && failure == null && (state != 3 || fragmentBuffer != null || headerBuffer.position() != 0)) {
      recordFailure(new IOException("Incomplete original native stream"));
    }
  }

  @SneakyThrows
  public CompletionResult complete() {
    require(closed && !writing);
    if (failure != null) throw new IOException("Invalid recording completion", failure);
    // The first result is cached, so repeated calls return it without patching again.
    if (result != null) return result;
    try {
      checkPosition();
      boolean hasTracks = index.hasTrackData();
      if (hasTracks && finished && limitError == durationLimitError) {
        index.finishAtDurationLimit();
      } else if (hasTracks && finished) {
        index.finishWithMetadata(pendingBox);
      } else if (hasTracks) {
        index.finishAll();
      }
      // With no track data nothing is patched and the result is false.
      if (!hasTracks) return result = new CompletionResult(false);
      // Patch each recorded 32-bit size field in place.
      for (SampleLocation location : index.collectChunks()) {
        require(location.offset <= payloadEnd - 4);
        ByteBuffer size = ByteBuffer.allocate(4).putInt((int) location.size);
        size.flip();
        long writePosition = location.offset;
        while (size.hasRemaining()) {
          checkPosition();
          int startPosition = size.position();
          int expected = size.remaining();
          // These are positional writes. The checks around them require the file's append position
          // and size to stay unchanged.
          int written = file.writeAt(writePosition, size);
          require(written > 0 && written <= expected && size.position() - startPosition == written);
          writePosition += written;
          checkPosition();
        }
      }
      return result = new CompletionResult(true);
    } catch (Exception | Error error) {
      recordFailure(error);
      throw error;
    }
  }

  @SneakyThrows
  public void flushPending() {
    require(closed && !writing);
    index.draining = true;
    try {
      // Each callback runs before its task is removed, so a callback that throws stays queued and
      // the counters are not reduced for it.
      for (TrackState track : (Collection<TrackState>) index.tracks.values()) {
        ArrayDeque<PendingTask> pending = track.pending;
        while (!pending.isEmpty()) {
          pending.getFirst().onComplete.run();
          index.pendingBytes -= pending.removeFirst().byteCount;
          index.pendingCount--;
        }
      }
      // Cleared only once every queue has drained.
      index.pendingState = null;
    } catch (RuntimeException | Error error) {
      index.failed = true;
      throw error;
    }
  }

  @SneakyThrows
  public void abortAtLimit() {
    try {
      checkPosition();
      finished = true;
      // Always throws, either durationLimitError or the checkPosition failure. Setting finished
      // first makes later writes rethrow limitError.
      throw limitError = durationLimitError;
    } catch (IOException | RuntimeException | Error error) {
      recordFailure(error);
      throw error;
    }
  }

  public boolean isLimitCause(Exception error) {
    if (!finished) return false;
    // An identity set ends the walk if the cause chain loops. A RuntimeException from getCause
    // counts as no match.
    Set<Throwable> causes = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
    Throwable current = error;
    try {
      while (current != null && causes.add(current)) {
        if (current == limitError) return true;
        current = current.getCause();
      }
      return false;
    } catch (RuntimeException ignored) {
      return false;
    }
  }

  @SneakyThrows
  public void checkOpen() {
    // The order decides which error a caller sees: closed first, then a stored failure, then a
    // limit stop.
    if (closed) throw new ClosedChannelException();
    if (failure != null) throw new IOException("Recording stream retired", failure);
    if (finished) throw limitError;
  }

  public void checkPosition() {
    require(file.position() == position && file.size() == position);
  }

  @SneakyThrows
  public void readBoxHeader() {
    int size = headerBuffer.getInt(0);
    int type = headerBuffer.getInt(4);
    // Values below 8 fail here, including the negative ones read from sizes above 2^31-1.
    require(size >= 8);
    boolean valid =
        state == 1 && type == 1718909296 /* ftyp */ && size == 28
            || state == 2 && type == 1836019574 /* moov */ && size <= 10485760
            || state == 3 && type == 1836019558 /* moof */ && size <= maxMoovSize
            || state == 4 && type == 1835295092 /* mdat */ && pendingBox != null && size - 8L == pendingBox.offset;
    require(valid);
    if (state == 4) {
      // The budget covers the held moof plus the whole mdat box. With limit 1000 and position 900,
      // a 60-byte moof and a 50-byte mdat need 110 bytes against 100 left, so the stream stops.
      // addExact guards the sum against overflow.
      if (Math.addExact((long) pendingBox.bytes.length, (long) size) > limit - position) {
        checkPosition();
        finished = true;
        throw limitError = fragmentLimitError;
      }
      remainingPayload = pendingBox.offset;
      // The held moof goes to the file only now, directly followed by the mdat header.
      writeBytes(ByteBuffer.wrap(pendingBox.bytes).asReadOnlyBuffer());
      headerBuffer.flip();
      writeBytes(headerBuffer);
      headerBuffer.clear();
      state = 5;
      return;
    }
    // A moof is not budgeted here; it is counted together with its mdat.
    if (state != 3 && size > limit - position) {
      checkPosition();
      finished = true;
      throw limitError = fragmentLimitError;
    }
    // The buffer holds the whole box including its header, so consumeBox reads fields at absolute
    // offsets.
    fragmentBuffer = ByteBuffer.allocate(size);
    headerBuffer.flip();
    fragmentBuffer.put(headerBuffer);
    headerBuffer.clear();
  }

  @SneakyThrows
  public void consumeBox() {
    fragmentBuffer.flip();
    byte[] bytes = fragmentBuffer.array();
    if (state == 1) {
      // Brands: isom, minor version, isom, iso2, mp41
      boolean original =
          fragmentBuffer.getInt(8) == 1769172845
              && fragmentBuffer.getInt(12) == 131072
              && fragmentBuffer.getInt(16) == 1769172845
              && fragmentBuffer.getInt(20) == 1769172786
              && fragmentBuffer.getInt(24) == 1836069937;
      require(original);
      writeBytes(fragmentBuffer);
      state = 2;
    } else if (state == 2) {
      try {
        // The moov is indexed at its file offset before being written.
        index.addChunk(position, bytes);
      } catch (RuntimeException | Error error) {
        index.failed = true;
        throw error;
      }
      writeBytes(fragmentBuffer);
      payloadEnd = position;
      state = 3;
    } else {
      try {
        pendingBox = index.readMetadata(position, bytes);
      } catch (RuntimeException | Error error) {
        // The index's own limit error propagates without marking the index failed, so write() can
        // turn it into a duration stop.
        if (error != index.limitError) {
          index.failed = true;
        }
        throw error;
      }
      state = 4;
    }
    // Sends the parser back to reading a header.
    fragmentBuffer = null;
  }

  public void writeBytes(ByteBuffer data) {
    // The whole buffer must fit the remaining budget before any byte is written. The loop then
    // handles partial writes, and each one must make progress that matches the buffer's advance.
    require(position <= limit && data.remaining() <= limit - position);
    while (data.hasRemaining()) {
      checkPosition();
      int size = data.position();
      int expected = data.remaining();
      int written = file.write(data);
      require(written > 0 && written <= expected && data.position() - size == written);
      position = Math.addExact(position, written);
      checkPosition();
    }
  }

  public void recordFailure(Throwable error) {
    if (error == fragmentLimitError || error == durationLimitError) return;
    // Only the first failure is kept, but any non-limit error marks the index failed.
    if (failure == null) failure = error;
    index.failed = true;
  }

  public static void copyAvailable(ByteBuffer source, ByteBuffer target) {
    // The copy goes through a duplicate so the source's limit is untouched. With 5 bytes in the
    // source and 8 wanted, 5 move and the target still needs 3.
    int amount = Math.min(source.remaining(), target.remaining());
    ByteBuffer slice = source.duplicate();
    slice.limit(slice.position() + amount);
    target.put(slice);
    source.position(source.position() + amount);
  }

  @SneakyThrows
  public static void require(boolean value) {
    // Every validation failure surfaces as this same IOException.
    if (!value) throw new IOException("Unsupported native recording stream");
  }

}
