/*
 * Checks a fragmented MP4 stream that arrives in chunks of any size and copies it box by box to
 * the sink, moving from ftyp to moov and then through alternating moof and mdat. write gathers
 * 8-byte box headers in headerBuffer and whole boxes in pending, but streams mdat payload straight
 * through. Each moof goes to the fragment writer, and its bytes are written only when the matching
 * mdat header arrives, just before that header. Failures go through abort, which keeps the first
 * non-limit failure, while limit stops set abortRequested instead. After close, finish overwrites
 * 4-byte values at offsets reported by the fragment writer.
 */
package app.mp4.recording;

import completion.FinalState;
import fr.talremex.nonetchat.monitor.RecordingOwnedFile;
import app.platform.MainThread;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import lombok.SneakyThrows;

/**
 * Validates a fragmented MP4 stream from the platform muxer and passes it to the sink box by box.
 * Each moof goes through the fragment writer and its result is written before the mdat is copied;
 * on completion 4-byte values inside the already written header are patched in place.
 */
public final class RecordingWriteChannel implements WritableByteChannel {
    // Parser states
    private static final int STATE_AWAITING_FTYP = 1;
    private static final int STATE_AWAITING_MOOV = 2;
    /**
     * This is the resting state between fragments, and close reports an incomplete stream if the
     * channel is closed in any other state.
     */
    private static final int STATE_ALL_FRAGMENT = 3;
    private static final int STATE_AWAITING_MDAT = 4;
    private static final int STATE_READING_MDAT = 5;

    // Size of a box header: 32-bit size followed by the four-character type
    private static final int sizeOfHeader = 8;
    // Box types and brands as big-endian integers
    private static final int TYPE_FTYP = 1718909296;
    private static final int TYPE_MOOV = 1836019574;
    private static final int TYPE_MOOF = 1836019558;
    private static final int TYPE_MDAT = 1835295092;
    private static final int BRAND_ISOM = 1769172845;
    private static final int BRAND_ISO2 = 1769172786;
    private static final int BRAND_MP41 = 1836069937;

    public final SeekableSink sink;
    /**
     * This is compared against the number of bytes written, not a time: writeBuffer and readHeader
     * cap the total output at this many bytes.
     */
    public final long maxDuration;
    public final FragmentWriter fragments;
    /**
     * Holds one box header while it is assembled across write calls; position 0 means no partial
     * header is pending.
     */
    public final ByteBuffer headerBuffer = ByteBuffer.allocate(8);
    /**
     * abort and isLimitError compare these two errors by reference, so each must stay a single
     * instance.
     */
    public final IOException recordingLimitError = new IOException("Owned recording fragment limit");
    public final IOException recordingDurationLimitError = new IOException("Owned recording duration limit");
    public final int maximumAllowedBoxSize;
    /**
     * checkOpen rethrows this error once abortRequested is set; abortForDurationLimit switches it
     * to the duration error.
     */
    public IOException abortError = recordingLimitError;
    /**
     * This is the output offset just past moov, and finish only patches ranges that lie wholly
     * before it.
     */
    public long lastFragmentStart;
    public boolean closed;
    public boolean writing;
    public Throwable failure;
    public boolean abortRequested;
    public int state = STATE_AWAITING_FTYP;
    /**
     * Counts bytes the sink has accepted; checkPosition requires the sink's position and size to
     * equal it.
     */
    public long written;
    /**
     * Holds the whole box being assembled, header included, or null when no box is in progress.
     */
    public ByteBuffer pending;
    public Fragment currentFragment;
    /**
     * Number of mdat payload bytes still to copy for currentFragment.
     */
    public long mdatToSkip;
    /**
     * Cached so that repeated finish calls return the same state.
     */
    public FinalState result;

    @SneakyThrows
    public RecordingWriteChannel(MainThread sink, long maxDuration, TrackConfig... tracks) {
        require(sink != null && maxDuration > 0 && maxDuration <= 2000000000L);
        // The file must start empty, so that written, which starts at 0, matches the sink from the
        // first write.
        require(((RecordingOwnedFile) sink.file).position() == 0 && ((RecordingOwnedFile) sink.file).size() == 0);
        this.sink = sink;
        this.maxDuration = maxDuration;
        // For example, two tracks allow a moof of up to 2 * 52 + 2424 = 2528 bytes.
        this.fragments = new FragmentWriter(tracks);
        // moof size limit grows with the track count
        this.maximumAllowedBoxSize = tracks.length * 52 + 2424;
    }

    public static void require(boolean condition) {
        if (!condition) {
            // Every validation failure in this class carries this same message.
            throw sneakyThrow(new IOException("Unsupported native recording stream"));
        }
    }

    // Copies as many bytes as fit from source into destination
    public static void transfer(ByteBuffer source, ByteBuffer destination) {
        // For example, with 20 source bytes and 3 of headerBuffer's 8 bytes filled, 5 bytes are
        // copied and source advances by 5.
        int length = Math.min(source.remaining(), destination.remaining());
        // The limit is set on a duplicate so the caller's limit is left intact; source's position
        // is moved by hand afterwards.
        ByteBuffer view = source.duplicate();
        ((Buffer) view).limit(view.position() + length);
        destination.put(view);
        ((Buffer) source).position(source.position() + length);
    }

    public final void checkPosition() {
        // Fails if anything else moved or grew the sink since the last write through this channel.
        require(sink.position() == written && sink.size() == written);
    }

    public final void flushQueues() {
        require(closed && !writing);
        FragmentWriter writer = this.fragments;
        writer.finished = true;
        try {
            for (TrackState state : (Collection<TrackState>) writer.tracks.values()) {
                // Runs each queued sample's format action, then removes the sample and subtracts
                // its index from bufferedBytes; any exception marks the writer failed and is
                // rethrown.
                while (!state.pending.isEmpty()) {
                    ((SampleEntry) state.pending.getFirst()).format.run();
                    writer.bufferedBytes -= ((SampleEntry) state.pending.removeFirst()).index;
                    writer.sampleCount--;
                }
            }
            writer.pendingFragment = null;
        } catch (RuntimeException | Error e) {
            writer.failed = true;
            throw e;
        }
    }

    public final void writeBuffer(ByteBuffer buffer) {
        // For example, with maxDuration 1000 and written 990, a 20-byte buffer is rejected before
        // any byte is written.
        require(written <= maxDuration && buffer.remaining() <= maxDuration - written);
        while (buffer.hasRemaining()) {
            checkPosition();
            int expected = buffer.remaining();
            int start = buffer.position();
            int length = sink.write(buffer);
            // Each sink call must make progress and report a count that matches the buffer's
            // movement; the loop handles partial writes.
            require(length > 0
                    && length <= expected
                    && buffer.position() - start == length);
            written = Math.addExact(written, length);
            checkPosition();
        }
    }

    @Override
    public final boolean isOpen() {
        return !closed;
    }

    @Override
    public final void close() {
        // A close that comes during write records the error and throws, and closed stays false.
        if (writing) {
            IOException error = new IOException("Native recording write is still active");
            abort(error);
            throw sneakyThrow(error);
        }
        if (!closed) {
            closed = true;
            // Closing mid-box, mid-header or outside the resting state counts as an incomplete
            // stream, unless an abort or failure was already recorded.
            if (!abortRequested
                    && failure == null
                    && (state != STATE_ALL_FRAGMENT || pending != null || headerBuffer.position() != 0)) {
                abort(new IOException("Incomplete original native stream"));
            }
        }
    }

    /** checkOpen for callers that handle the stream's IOException. */
    public final void ensureOpen() throws IOException {
        checkOpen();
    }

    /** Records a failure of the muxer feeding this channel; limit errors are no failure. */
    public final void fail(Throwable failure) {
        abort(failure);
    }

    public final boolean isLimitFailure(Exception exception) {
        return isLimitError(exception);
    }

    /**
     * The abort error is rethrown as the same instance rather than wrapped, so isLimitError can
     * find it in a cause chain.
     */
    public final void checkOpen() {
        if (closed) {
            throw sneakyThrow(new ClosedChannelException());
        }
        if (failure != null) {
            throw sneakyThrow(new IOException("Recording stream retired", failure));
        }
        if (abortRequested) {
            throw sneakyThrow(abortError);
        }
    }

    public final void abort(Throwable failure) {
        // Limit errors are deliberate stops, not failures: they leave failure null so finish can
        // still complete the file.
        if (failure != recordingLimitError && failure != recordingDurationLimitError) {
            if (this.failure == null) {
                this.failure = failure;
            }
            fragments.failed = true;
        }
    }

    public final void abortForDurationLimit() {
        // If checkPosition fails here, that error becomes the recorded failure; otherwise the
        // duration error is thrown, ignored by abort and rethrown.
        try {
            checkPosition();
            abortRequested = true;
            abortError = recordingDurationLimitError;
            throw sneakyThrow(abortError);
        } catch (Exception | Error e) {
            abort(e);
            throw e;
        }
    }

    public final FinalState finish() {
        require(closed && !writing);
        if (failure != null) {
            throw sneakyThrow(new IOException("Invalid recording completion", failure));
        }
        if (result != null) {
            return result;
        }
        boolean readyToFinish;
        try {
            checkPosition();
            readyToFinish = fragments.isReadyToFinish();
        } catch (Exception | Error e) {
            abort(e);
            throw e;
        }
        // When the fragment writer is not ready, an unfinished result is cached and nothing is
        // patched.
        if (!readyToFinish) {
            return result = new FinalState(false);
        }
        try {
            // A normal close uses finish, a fragment-limit abort closes with the pending fragment,
            // and a duration-limit abort uses finishAfterOverflow.
            if (!abortRequested || abortError != recordingDurationLimitError) {
                if (!abortRequested) {
                    fragments.finish();
                } else {
                    fragments.finishWithFragment(currentFragment);
                }
            } else {
                fragments.finishAfterOverflow();
            }
            ArrayList<ByteRange2> offsets = fragments.buildIndexRanges();
            for (ByteRange2 range : offsets) {
                // Keeps all 4 patched bytes before the first moof; with lastFragmentStart 1000,
                // offset 996 passes and 997 fails.
                require(range.offset <= lastFragmentStart - 4L);
                // The size is written as a 4-byte big-endian value, truncated to int.
                ByteBuffer buffer = ByteBuffer.allocate(4).putInt((int) range.size);
                ((Buffer) buffer).flip();
                long position = range.offset;
                while (buffer.hasRemaining()) {
                    checkPosition();
                    int start = buffer.position();
                    int expected = buffer.remaining();
                    // writeAt leaves written unchanged, and checkPosition confirms that the sink's
                    // position and size did not move.
                    int length = sink.writeAt(position, buffer);
                    require(length > 0
                            && length <= expected
                            && buffer.position() - start == length);
                    position += length;
                    checkPosition();
                }
            }
            return result = new FinalState(true);
        } catch (Exception | Error e) {
            abort(e);
            throw e;
        }
    }

    @Override
    public final int write(ByteBuffer source) {
        // started ensures finally clears writing only when this call set it, so a rejected nested
        // call leaves the outer call's flag alone.
        boolean started = false;
        ByteBuffer originalSource = source;
        ByteBuffer recordingBuffer = headerBuffer;
        FragmentWriter currentWriter = fragments;
        try {
            checkOpen();
            require(!writing && source != null);
            writing = true;
            started = true;
            // The full count is returned because the loop either consumes every byte or throws.
            int written = source.remaining();
            while (originalSource.hasRemaining()) {
                if (state == STATE_READING_MDAT) {
                    // The slice covers only what is left of the current mdat, so bytes of the next
                    // box stay in source.
                    int length = (int) Math.min(mdatToSkip, originalSource.remaining());
                    ByteBuffer fragmentSource = originalSource.slice();
                    ((Buffer) fragmentSource).limit(length);
                    try {
                        writeBuffer(fragmentSource);
                    } finally {
                        ((Buffer) originalSource).position(originalSource.position() + fragmentSource.position());
                        mdatToSkip -= fragmentSource.position();
                    }
                    if (mdatToSkip == 0) {
                        // The fragment is applied only after its whole payload has reached the
                        // sink.
                        currentWriter.applyFragmentGuarded(currentFragment, currentFragment.mdatSize);
                        currentFragment = null;
                        state = STATE_ALL_FRAGMENT;
                    }
                } else if (pending != null) {
                    transfer(originalSource, pending);
                    if (!pending.hasRemaining()) {
                        flushBox();
                    }
                } else {
                    transfer(originalSource, recordingBuffer);
                    if (!recordingBuffer.hasRemaining()) {
                        readHeader();
                    }
                }
            }
            return written;
        } catch (Exception | Error e) {
            // When the fragment writer has overflowed and throws its limit error, the stop is
            // turned into a duration-limit abort.
            if (currentWriter.overflowed && e == currentWriter.recordingLimitError) {
                abortForDurationLimit();
                // abortForDurationLimit always throws, so this line only closes the branch.
                throw null;
            }
            abort(e);
            throw e;
        } finally {
            if (started) {
                writing = false;
            }
        }
    }

    public final boolean isLimitError(Exception exception) {
        // An exception can only be a limit error after an abort was requested.
        if (!abortRequested) {
            return false;
        }
        Throwable current = exception;
        // The identity set stops on cause cycles
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        try {
            for (; current != null && seen.add(current); current = current.getCause()) {
                if (current == abortError) {
                    return true;
                }
            }
        } catch (RuntimeException ignored) {
            // A failing getCause() counts as no match
        }
        return false;
    }

    public final void readHeader() {
        // The box size is read as a signed int, so any size above 2147483647 reads as negative and
        // is rejected.
        require(headerBuffer.getInt(0) >= sizeOfHeader);
        int type = headerBuffer.getInt(4);
        IOException error = recordingLimitError;
        long recordingLimit = maxDuration;
        if (state == STATE_AWAITING_MDAT) {
            require(type == TYPE_MDAT
                    && currentFragment != null
                    && headerBuffer.getInt(0) - (long) sizeOfHeader == currentFragment.mdatSize);
            // The buffered moof and the whole mdat box must both fit in the remaining budget; with
            // 5000 bytes left, a 500-byte moof and a 4600-byte mdat exceed it and stop the
            // recording.
            if (Math.addExact((long) currentFragment.moof.length, (long) headerBuffer.getInt(0)) > recordingLimit - written) {
                checkPosition();
                abortRequested = true;
                abortError = error;
                throw sneakyThrow(error);
            }
            mdatToSkip = currentFragment.mdatSize;
            // Order on output: the moof, then the 8-byte mdat header, then the payload streamed by
            // write.
            writeBuffer(ByteBuffer.wrap(currentFragment.moof).asReadOnlyBuffer());
            ((Buffer) headerBuffer).flip();
            writeBuffer(headerBuffer);
            ((Buffer) headerBuffer).clear();
            state = STATE_READING_MDAT;
            return;
        }
        // ftyp of 28 bytes, moov of at most 10 MiB, moof within the per-track limit
        boolean supportedHeader =
                (state == STATE_AWAITING_FTYP && type == TYPE_FTYP && headerBuffer.getInt(0) == 28)
                        || (state == STATE_AWAITING_MOOV && type == TYPE_MOOV && headerBuffer.getInt(0) <= 10485760)
                        || (state == STATE_ALL_FRAGMENT && type == TYPE_MOOF && headerBuffer.getInt(0) <= maximumAllowedBoxSize);
        require(supportedHeader);
        // moof size is not charged here, because its bytes are charged together with its mdat.
        if (state != STATE_ALL_FRAGMENT && headerBuffer.getInt(0) > recordingLimit - written) {
            checkPosition();
            abortRequested = true;
            abortError = error;
            throw sneakyThrow(error);
        }
        // Sized for the whole box, with the header copied in first, so offsets in the box array
        // match the box layout.
        pending = ByteBuffer.allocate(headerBuffer.getInt(0));
        ((Buffer) headerBuffer).flip();
        pending.put(headerBuffer);
        ((Buffer) headerBuffer).clear();
    }

    public final void flushBox() {
        ((Buffer) pending).flip();
        // The array is exactly the box, because pending was allocated at the box's size.
        byte[] box = pending.array();
        if (state == STATE_AWAITING_FTYP) {
            // Major brand, minor version and compatible brands
            require(pending.getInt(sizeOfHeader) == BRAND_ISOM
                    && pending.getInt(12) == 0x20000
                    && pending.getInt(16) == BRAND_ISOM
                    && pending.getInt(20) == BRAND_ISO2
                    && pending.getInt(24) == BRAND_MP41);
            writeBuffer(pending);
            state = STATE_AWAITING_MOOV;
        } else if (state == STATE_AWAITING_MOOV) {
            long start = this.written;
            try {
                // start is the offset where moov will begin in the output.
                fragments.parseInitSegment(start, box);
            } catch (RuntimeException | Error e) {
                fragments.failed = true;
                throw e;
            }
            writeBuffer(pending);
            // Records where the first moof will begin, the boundary used by finish.
            lastFragmentStart = written;
            state = STATE_ALL_FRAGMENT;
        } else {
            long startTotal = written;
            Fragment fragment;
            try {
                // The moof is not written yet; readHeader writes it when the mdat header arrives.
                fragment = fragments.buildFragment(startTotal, box);
            } catch (RuntimeException | Error e) {
                Throwable error = e;
                // The writer's limit error is not a failure; write decides whether it ends the
                // recording.
                if (error != fragments.recordingLimitError) {
                    fragments.failed = true;
                }
                throw e;
            }
            currentFragment = fragment;
            state = STATE_AWAITING_MDAT;
        }
        pending = null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
