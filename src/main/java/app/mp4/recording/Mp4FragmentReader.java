/*
 * Reads a fragmented MP4 from a ByteSource one moof/mdat pair at a time and hands it out as a
 * sequence of samples. Each sample accessor, and advance, calls loadNextFragment. That method
 * parses the next fragment only when the current batch is used up, so samples holds at most one
 * fragment. Per-track decode positions and end times carry over from one fragment to the next, and
 * the mfhd sequence number must rise by one each time. Most checks go through require, which sets
 * failedFlag and throws; checkOpen then rejects every later call.
 */
package app.mp4.recording;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import app.sources.ByteSource;

public final class Mp4FragmentReader implements SampleReader {
private static final long MICROS_PER_SECOND = 1_000_000L;
/**
 * Cap on samples across all trafs of one fragment; loadNextFragment subtracts the samples already
 * gathered, so 120 samples in the first traf leave room for 80 in the rest.
 */
private static final int MAX_BATCH_SAMPLES = 200;
/**
 * Cap on the summed sample sizes of one fragment, which is also the mdat payload size.
 */
private static final int MAX_FRAGMENT_MEDIA_BYTES = 10 * 1024 * 1024;
/**
 * Upper bound for any readBytes call, so it also caps the whole moof.
 */
private static final int MAX_FRAGMENT_METADATA_BYTES = 3368;
// box header + version/flags + track id + base data offset
private static final int TFHD_BOX_BYTES = 8 + 4 + 4 + 8;
public final ByteSource dataSource;
public int trackCount;
public Mp4Reader sampleTable;
public ArrayList<TrackInfo> tracks;
/**
 * Per track, the decode time where the next fragment must start; that fragment's tfdt must equal
 * this value.
 */
public long[] trackOffsets;
/**
 * Per track, the largest sample end time seen so far; at end of file each must equal that track's
 * duration.
 */
public long[] trackEndTimes;
/**
 * loadNextFragment requires every entry to be true before it parses any fragment, so every track
 * must be selected first.
 */
public boolean[] selectedTracks;
public long fileLength;
/**
 * Starts empty so the first sample call triggers a fragment load.
 */
public List<FragmentSample> samples = Collections.emptyList();
public int sampleIndex;
/**
 * File offset of the next moof; a value equal to fileLength means no fragments remain.
 */
public long nextFragmentOffset;
/**
 * Expected mfhd sequence number; it starts at 1 and rises by one for each loaded fragment.
 */
public long sequenceNumber = 1;
public boolean closed;
public boolean opened;
/**
 * Set by the first open, so a reader is opened at most once.
 */
public boolean openAttempted;
/**
 * Set by any failed require; checkOpen then rejects every later call.
 */
public boolean failedFlag;
public boolean endOfStream;

public Mp4FragmentReader(
        ByteSource outputFile) {
    this.dataSource = outputFile;
    this.trackCount = 0;
}

@Override
public final int getTrackCount() {
    checkOpen();
    return this.trackCount;
}

@Override
public final PluginHost getTrackFormat(int index) {
    checkOpen();
    require(index >= 0 && index < this.trackCount);
    TrackInfo track = this.tracks.get(index);
    return new PluginHost(track.isVideo ? "video/avc" : "audio/mp4a-latm",
            track.totalDuration, track.width, track.height, track.sampleRate,
            track.codecConfig);
}

/**
 * Returns -1 once the stream has ended; otherwise the current sample's time in microseconds.
 */
@Override
public final long getSampleTime() {
    loadNextFragment();
    if (endOfStream) return -1;
    return this.samples.get(this.sampleIndex).time;
}

@Override
public final long getSampleSize() {
    loadNextFragment();
    if (endOfStream) return -1;
    return this.samples.get(this.sampleIndex).size;
}

@Override
public final int getSampleTrack() {
    loadNextFragment();
    if (endOfStream) return -1;
    return this.samples.get(this.sampleIndex).track;
}

@Override
public final void selectTrack(int index) {
    checkOpen();
    require(index >= 0 && index < this.trackCount);
    this.selectedTracks[index] = true;
}

/**
 * Loads both before and after moving the index. The first load ensures a current sample exists;
 * the second pulls in the next fragment when the step used up the batch, so the return value says
 * whether another sample is available.
 */
@Override
public final boolean advance() {
    loadNextFragment();
    if (endOfStream) return false;
    this.sampleIndex++;
    loadNextFragment();
    return !endOfStream;
}

public static int readInt(int offset, byte[] trackBytes) {
    return ByteBuffer.wrap(trackBytes, offset, 4).getInt();
}

/**
 * Walks boxes laid end to end from lowerBound to end and returns their headers. Each box must have
 * at least 8 bytes left, a size from 8 up to what remains and one of the allowed types, and at
 * most maxBoxes are accepted. A trailing gap of under 8 bytes fails rather than being ignored.
 */
public final ArrayList<BoxHeader> parseBoxes(byte[] trackBytes, int lowerBound,
                                             int end, int maxBoxes, int... allowedTypes) {
    ArrayList<BoxHeader> headers = new ArrayList<>();
    int offset = lowerBound;
    while (offset < end) {
        int remaining = end - offset;
        require(remaining >= 8 && headers.size() < maxBoxes);
        int size = readInt(offset, trackBytes);
        require(size >= 8 && size <= remaining);
        int type = readInt(offset + 4, trackBytes);
        boolean allowed = false;
        for (int allowedType : allowedTypes) allowed |= type == allowedType;
        require(allowed);
        headers.add(new BoxHeader(offset, size, type));
        offset += size;
    }
    return headers;
}

/**
 * Returns the only header of the given type; finding none, or more than one, fails.
 */
public final BoxHeader findSingleBox(int type, ArrayList<BoxHeader> headers) {
    BoxHeader value = null;
    for (var candidateHeader : headers) {
        if (candidateHeader.type == type) {
            require(value == null);
            value = candidateHeader;
        }
    }
    require(value != null);
    return value;
}

/**
 * Reads exactly length bytes from offset, looping because readAt may return fewer. A zero or
 * negative count fails rather than looping forever. The range must lie inside the file, and length
 * may not exceed MAX_FRAGMENT_METADATA_BYTES.
 */
@SneakyThrows
public final byte[] readBytes(int length, long offset) {
    require(offset >= 0 && length > 0 && length <= MAX_FRAGMENT_METADATA_BYTES &&
            offset <= this.fileLength && length <= this.fileLength - offset);
    byte[] bytes = new byte[length];
    int read = 0;
    while (read < length) {
        int wanted = length - read;
        int count = this.dataSource.readAt(offset + read, bytes, read, wanted);
        require(count > 0 && count <= wanted);
        read += count;
    }
    return bytes;
}

public final void checkOpen() {
    require(this.opened && !this.failedFlag);
}

@SneakyThrows
public final void require(boolean condition) {
    if (!condition) {
        this.failedFlag = true;
        throw new IOException("Closed fragment metadata unavailable");
    }
}

// Parses the next moof/mdat pair once the current sample batch is used up.
public final void loadNextFragment() {
    checkOpen();
    // Does nothing while the current batch still has samples or the stream has ended.
    if (this.sampleIndex < this.samples.size() || endOfStream) return;
    require(this.nextFragmentOffset <= this.fileLength);
    // Reaching the exact file end is the only normal finish, and it also requires every track to
    // have ended at its declared duration.
    if (this.nextFragmentOffset == this.fileLength) {
        for (int track = 0; track < this.trackCount; track++) {
            require(this.trackEndTimes[track] == this.tracks.get(track).duration);
        }
        endOfStream = true;
        this.samples = Collections.emptyList();
        this.sampleIndex = 0;
        return;
    }
    for (boolean selected : this.selectedTracks) require(selected);

    // 'moof'
    var moofHeader = readBytes(8, this.nextFragmentOffset);
    // Masked so a size with the top bit set reads as a large positive value and fails the bounds
    // check instead of turning negative.
    long moofSize = readInt(0, moofHeader) & 0xFFFFFFFFL;
    // At least 8 + 16 bytes: the moof header plus a 16-byte mfhd.
    require(readInt(4, moofHeader) == 0x6d6f6f66 &&
            moofSize >= 8 + 16 &&
            moofSize <= MAX_FRAGMENT_METADATA_BYTES &&
            moofSize <= this.fileLength - this.nextFragmentOffset);
    var moof = readBytes((int) moofSize, this.nextFragmentOffset);
    // 'mfhd' and 'traf' children
    var moofChildren = parseBoxes(moof, 8, moof.length,
            this.trackCount + 1, 0x6d666864, 0x74726166);
    // The child limit of trackCount + 1 allows one mfhd plus one traf per track. The mfhd must be
    // 16 bytes, with a zero version/flags word and the expected sequence number.
    var mfhd = findSingleBox(0x6d666864, moofChildren);
    require(mfhd.size == 16 && readInt(mfhd.offset + 8, moof) == 0 && ((readInt(mfhd.offset + 12, moof) &
            0xFFFFFFFFL) == this.sequenceNumber && this.sequenceNumber <= 0xFFFFFFFFL));

    var fragmentSamples = new ArrayList<FragmentSample>();
    // Works on copies, so trackOffsets and trackEndTimes change only after the whole fragment,
    // mdat included, has passed.
    var fragmentOffsets = this.trackOffsets.clone();
    var fragmentEnds = this.trackEndTimes.clone();
    // Each track may appear in at most one traf per fragment.
    var seenTracks = new boolean[this.trackCount];
    int trafCount = 0;
    // Running sum of sample sizes across all trafs; it locates each trun's data and must match the
    // mdat size.
    long mediaBytes = 0;
    for (var header : moofChildren) {
        if (header.type == 0x6d666864) continue;
        trafCount++;
        int traf = header.offset;
        // 'tfhd', 'tfdt' and 'trun' children
        var trafChildren = parseBoxes(moof, traf + 8, traf + header.size,
                3, 0x74666864, 0x74666474, 0x7472756e);
        // Requires exactly one tfhd, one tfdt and one trun; parseBoxes caps the count at three and
        // findSingleBox rejects duplicates.
        require(trafChildren.size() == 3);
        var tfhd = findSingleBox(0x74666864, trafChildren);
        var tfdt = findSingleBox(0x74666474, trafChildren);
        var trun = findSingleBox(0x7472756e, trafChildren);

        // The tfhd must be 24 bytes with a fixed flags word, and its base data offset must point
        // at this moof's start.
        require(tfhd.size == TFHD_BOX_BYTES &&
                readInt(tfhd.offset + 8, moof) == 0x00000001 &&
                ByteBuffer.wrap(moof, tfhd.offset + 16, 8).getLong() == this.nextFragmentOffset);
        int trackId = readInt(tfhd.offset + 12, moof);
        // Maps the stored track id to its index in tracks; an unknown id fails.
        int trackIndex = -1;
        for (int candidate = 0; candidate < this.trackCount; candidate++) {
            if (this.tracks.get(candidate).trackId == trackId) {
                trackIndex = candidate;
                break;
            }
        }
        require(trackIndex >= 0);
        require(!seenTracks[trackIndex]);
        seenTracks[trackIndex] = true;

        // The tfdt must carry a 64-bit decode time equal to where this track ended in the previous
        // fragment.
        require(tfdt.size == 20 && readInt(tfdt.offset + 8, moof) == 0x01000000 &&
                ByteBuffer.wrap(moof, tfdt.offset + 12, 8).getLong() == this.trackOffsets[trackIndex]);
        require(trun.size >= 20 && readInt(trun.offset + 8, moof) == 0x01000f01);
        int sampleCount = readInt(trun.offset + 12, moof);
        // sampleCount is bounded by what the batch cap still allows, which keeps 20 + sampleCount
        // * 16 from overflowing; each entry is 16 bytes.
        require(sampleCount > 0 && sampleCount <= MAX_BATCH_SAMPLES - fragmentSamples.size() &&
                trun.size == 20 + sampleCount * 16);
        // The data offset is counted from the moof start: past the moof and the 8-byte mdat
        // header, plus the bytes of samples in earlier trafs. With a 500-byte moof the first trun
        // points to 508, and if its samples total 1000 bytes the next trun points to 1508.
        require(readInt(trun.offset + 16, moof) == moof.length + 8 + mediaBytes);
        var track = this.tracks.get(trackIndex);
        int sampleFlags = trun.offset + 20;
        for (int index = 0; index < sampleCount; index++, sampleFlags += 16) {
            long duration = readInt(sampleFlags, moof) & 0xFFFFFFFFL;
            long size = readInt(sampleFlags + 4, moof) & 0xFFFFFFFFL;
            // Read without masking, so this offset is signed and can place a sample before the
            // running decode time.
            long cts = readInt(sampleFlags + 12, moof);
            long startDts = Math.addExact(fragmentOffsets[trackIndex], cts);
            require(duration > 0 && size > 0 &&
                    size <= MAX_FRAGMENT_MEDIA_BYTES - mediaBytes && startDts >= 0 &&
                    startDts <= 0xFFFFFFFFL);
            long endDts = Math.addExact(startDts, duration);
            // The running decode time advances by duration alone, regardless of the cts offset.
            fragmentOffsets[trackIndex] = Math.addExact(fragmentOffsets[trackIndex], duration);
            require(fragmentOffsets[trackIndex] <= 0xFFFFFFFFL && endDts <= track.duration);
            fragmentEnds[trackIndex] = Math.max(fragmentEnds[trackIndex], endDts);
            // Exact multiplication throws on overflow; a startDts of 45000 at timescale 90000
            // gives 500000 microseconds.
            long time = Math.multiplyExact(startDts, MICROS_PER_SECOND) / track.timescale;
            require(time < track.totalDuration);
            fragmentSamples.add(new FragmentSample(trackIndex, time, size));
            mediaBytes = Math.addExact(mediaBytes, size);
        }
    }

    // A fragment needs at least one traf and one sample, and more trafs than tracks fail.
    require(trafCount > 0 && trafCount <= this.trackCount && !fragmentSamples.isEmpty());
    // 'mdat'
    long mdatOffset = Math.addExact(this.nextFragmentOffset, moofSize);
    var mdat = readBytes(8, mdatOffset);
    // The mdat right after the moof must hold exactly the summed sample bytes and fit in the file.
    require(readInt(4, mdat) == 0x6d646174 &&
            (readInt(0, mdat) & 0xFFFFFFFFL) == mediaBytes + 8 &&
            mediaBytes <= this.fileLength - mdatOffset - 8);
    // Commits the fragment: the next moof follows the mdat, and the new batch starts at index 0.
    this.nextFragmentOffset = Math.addExact(mdatOffset, mediaBytes + 8);
    this.trackOffsets = fragmentOffsets;
    this.trackEndTimes = fragmentEnds;
    this.samples = fragmentSamples;
    this.sampleIndex = 0;
    this.sequenceNumber++;
}
}
