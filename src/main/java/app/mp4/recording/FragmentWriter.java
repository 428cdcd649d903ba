/*
 * Checks and rewrites fragmented MP4 output for a recording of one or two tracks, and keeps the
 * file offsets of header durations that must be patched later. parseInitSegment validates a moov
 * whose sample tables are empty and whose durations are zero, and saves where those duration
 * fields sit. putSample queues samples per track. buildFragment then checks an incoming moof
 * against those queues and produces a larger moof with a tfdt box and composition offsets. That
 * moof stays pending until applyFragment drains the matching samples and advances the offsets.
 * After finish, buildIndexRanges yields the durations to write, and addSample and applyFragment
 * mark the writer failed on unexpected exceptions.
 */
package app.mp4.recording;

import app.playback.dispatch.BackgroundTask;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FragmentWriter {

    /**
     * Each constant packs a box's four-character type into the big-endian int that readInt returns
     * from offset 4 of a box header, so box types compare as plain ints.
     */
    public static final int MOOV = fourCc("moov");
    public static final int MVHD = fourCc("mvhd");
    public static final int TRAK = fourCc("trak");
    public static final int MDIA = fourCc("mdia");
    public static final int TKHD = fourCc("tkhd");
    public static final int MDHD = fourCc("mdhd");
    public static final int HDLR = fourCc("hdlr");
    public static final int MINF = fourCc("minf");
    public static final int DINF = fourCc("dinf");
    public static final int DREF = fourCc("dref");
    public static final int STBL = fourCc("stbl");
    public static final int MVEX = fourCc("mvex");
    public static final int MOOF = fourCc("moof");
    public static final int MFHD = fourCc("mfhd");
    public static final int TRAF = fourCc("traf");
    public static final int TFHD = fourCc("tfhd");
    public static final int TRUN = fourCc("trun");
    public static final int TFDT = fourCc("tfdt");

    /**
     * Set by parseInitSegment to the movie timescale read from mvhd; buildIndexRanges converts
     * track end times into this unit.
     */
    public long duration;
    /**
     * After parseInitSegment this holds the absolute file offset of the mvhd duration field, not
     * the start of the init segment; buildIndexRanges pairs it with the longest converted track
     * duration.
     */
    public long initOffset;
    /**
     * startOffset is the first byte after the init segment. dataOffset follows the incoming
     * stream's position, advanced by input moof sizes, while endOffset follows the written file,
     * advanced by rewritten moof sizes, so the two drift apart by the bytes each rewrite adds.
     */
    public long startOffset;
    public long dataOffset;
    public long endOffset;

    /**
     * Insertion order from the constructor fixes each track's index into a Fragment's per-track
     * arrays, so iteration order must stay the same for every call.
     */
    public final LinkedHashMap tracks;
    /**
     * Starts at 1; buildFragment requires the incoming mfhd to carry this number and applyFragment
     * increments it.
     */
    public long sequenceNumber;

    /**
     * One shared instance, so addSample can recognise a limit hit by identity and leave failed
     * unset while overflowed is set.
     */
    public final ReaderStateException recordingLimitError =
        new ReaderStateException("Owned recording duration limit");

    /**
     * Totals over all pending queues: putSample raises them and applyFragment lowers them, which
     * caps buffering at 200 samples and 10485760 bytes.
     */
    public int sampleCount;
    public int bufferedBytes;
    public boolean initialized;
    /**
     * fragmentReady turns true after the first applied fragment and enables the sample-span check;
     * failed and overflowed both make checkOpen throw, but only overflowed permits
     * finishAfterOverflow.
     */
    public boolean fragmentReady;
    public boolean finished;
    public boolean failed;
    public boolean overflowed;

    /**
     * Non-null between buildFragment and applyFragment; while set, putSample and a second
     * buildFragment refuse, so the queues stay exactly as the fragment was checked against.
     */
    public Fragment pendingFragment;

    /**
     * Accepts one or two configs with distinct track ids; enabled configs are counted as video
     * tracks, and parseInitSegment requires the vide handler for them, while the others count as
     * audio.
     */
    public FragmentWriter(TrackConfig... configs) {
        tracks = new LinkedHashMap();
        sequenceNumber = 1L;
        boolean valid;
        require(configs.length >= 1 && configs.length <= 2);
        int videoCount = 0;
        int audioCount = 0;
        int i = 0;
        while (true) {
            valid = i < configs.length;
            if (!valid) break;
            TrackConfig cfg = configs[i++];
            require(cfg != null && !tracks.containsKey(cfg.trackId));
            tracks.put(cfg.trackId, new TrackState(cfg));
            if (cfg.enabled) {
                videoCount++;
            } else {
                audioCount++;
            }
        }
        // Exactly one audio track is required, so the only valid sets are a lone audio track or
        // one video track plus one audio track.
        require(audioCount == 1 && videoCount == configs.length - 1);
    }

    /**
     * Walks sibling boxes in buf from n up to limit, reading each 32-bit size and type. Sizes
     * below 8, 0 and 1 included, are rejected, as is any box running past limit and a list beyond
     * maxCount. For example n=8 and limit=40 with two sizes of 16 give boxes at 8 and 24.
     */
    public static ArrayList parseBoxes(
            int n, int limit, int maxCount, byte[] buf) {
        require(
            buf != null
                && buf.length <= 10485760
                && n >= 0
                && n <= limit
                && limit <= buf.length);
        ArrayList boxes = new ArrayList();
        int pos = n;
        while (pos < limit) {
            int remaining = limit - pos;
            require(remaining >= 8 && boxes.size() < maxCount);
            int size = readInt(pos, buf);
            require(size >= 8 && size <= remaining);
            boxes.add(new Mp4Box(pos, size, readInt(pos + 4, buf)));
            pos += size;
        }
        return boxes;
    }

    /**
     * Fails if any box has a type outside allowedTypes; it does not require each allowed type to
     * be present, which findSingleBox checks.
     */
    public static void requireBoxTypes(ArrayList boxes, int... allowedTypes) {
        for (Object obj : boxes) {
            Mp4Box box = (Mp4Box) obj;
            boolean matched = false;
            for (int type : allowedTypes) {
                matched |= box.type == type;
            }
            require(matched);
        }
    }

    /**
     * Returns the only box of the given type and fails when it is absent or appears more than
     * once.
     */
    public static Mp4Box findSingleBox(int type, ArrayList boxes) {
        Mp4Box found = null;
        for (Object obj : boxes) {
            Mp4Box box = (Mp4Box) obj;
            if (box.type == type) {
                require(found == null);
                found = box;
            }
        }
        require(found != null);
        return found;
    }

    public static void require(boolean cond) {
        if (!cond) {
            throw new IllegalStateException("Unsupported local recording fragment");
        }
    }

    /**
     * Requires buf to be exactly one box of expectedType whose size field equals buf.length, then
     * returns that box's children.
     */
    public static ArrayList parseTopLevelBoxes(
            byte[] buf, int expectedType, int maxCount) {
        require(buf != null
            && buf.length >= 8
            && buf.length <= 10485760
            && readInt(0, buf) == buf.length
            && readInt(4, buf) == expectedType);
        return parseBoxes(8, buf.length, maxCount, buf);
    }

    /**
     * Packs the first four characters big-endian; each character is assumed to fit in one byte.
     */
    public static int fourCc(String s) {
        return s.charAt(0) << 24 | s.charAt(1) << 16 | s.charAt(2) << 8
            | s.charAt(3);
    }

    // Converts a microsecond timestamp into units of the given timescale.
    public static long scaleTime(long microsTimestamp, long timescale) {
        // Splitting into whole seconds and leftover micros keeps the products small: 1,500,000 µs
        // at timescale 90000 gives 90000 + 45000 = 135000. The remainder truncates, and
        // multiplyExact or addExact throws ArithmeticException on overflow.
        long seconds = microsTimestamp / 1000000L;
        long micros = microsTimestamp % 1000000L;
        long whole = Math.multiplyExact(seconds, timescale);
        long frac = Math.multiplyExact(micros, timescale);
        return Math.addExact(whole, frac / 1000000L);
    }

    public static long readUnsignedInt(int n, byte[] buf) {
        // Masking avoids sign extension, so bytes FF FF FF FF read as 4294967295 rather than -1.
        return readInt(n, buf) & 0xFFFFFFFFL;
    }

    public static void writeLong(long value, int n, byte[] buf) {
        // Only non-negative values are written, and the bounds check keeps all eight bytes inside
        // buf.
        require(n >= 0 && n <= buf.length - 8 && value >= 0L);
        ByteBuffer.wrap(buf, n, 8).putLong(value);
    }

    public static int readInt(int n, byte[] buf) {
        require(n >= 0 && n <= buf.length - 4);
        return ByteBuffer.wrap(buf, n, 4).getInt();
    }

    public static void writeInt(byte[] buf, int n, int value) {
        require(n >= 0 && n <= buf.length - 4);
        ByteBuffer.wrap(buf, n, 4).putInt(value);
    }

    /**
     * Wraps putSample. An unexpected RuntimeException or Error marks the writer failed, but the
     * shared limit error leaves failed unset so the recording can still end through
     * finishAfterOverflow. The exception is rethrown in every case.
     */
    public void addSample(
            int trackId,
            long timestampMicros,
            int byteLength,
            BackgroundTask format) {
        try {
            putSample(trackId, timestampMicros, byteLength, format);
        } catch (RuntimeException e) {
            if (e != recordingLimitError) {
                failed = true;
            }
            throw e;
        } catch (Error e) {
            failed = true;
            throw e;
        }
    }

    /**
     * Queues a sample's timestamp, length and task on its track. Timestamps must not go backwards
     * within a track and length must be positive. At most 200 samples and 10485760 bytes may be
     * buffered, and nothing is accepted while a fragment is pending.
     */
    public void putSample(
            int trackId,
            long timestampMicros,
            int byteLength,
            BackgroundTask format) {
        checkOpen();
        TrackState state = (TrackState) tracks.get(trackId);
        require(pendingFragment == null
            && state != null
            && timestampMicros >= 0L
            && timestampMicros >= state.lastSampleTime
            && byteLength > 0
            && sampleCount < 200
            && byteLength <= 10485760 - bufferedBytes);
        // A timestamp beyond 64,800,000,000 µs, or one whose value scaled by trackConfig.duration
        // exceeds the unsigned 32-bit maximum, sets overflowed and throws the limit error without
        // queuing the sample.
        if (timestampMicros > 64800000000L
            || scaleTime(timestampMicros, state.trackConfig.duration)
                > 4294967295L) {
            overflowed = true;
            throw recordingLimitError;
        }
        state.pending.addLast(
            new SampleEntry(timestampMicros, byteLength, format));
        state.lastSampleTime = timestampMicros;
        sampleCount++;
        bufferedBytes += byteLength;
    }

    /**
     * Once a fragment has been applied, fails if the oldest and newest pending timestamps across
     * all tracks are 1,000,000 µs or more apart; when every queue is empty min stays at
     * Long.MAX_VALUE and the check passes.
     */
    public void checkSampleSpan() {
        checkOpen();
        if (!fragmentReady) return;
        long min = Long.MAX_VALUE;
        long max = 0L;
        Iterator iter = tracks.values().iterator();
        while (iter.hasNext()) {
            TrackState state = (TrackState) iter.next();
            ArrayDeque pendingQueue = state.pending;
            if (!pendingQueue.isEmpty()) {
                min = Math.min(min,
                    ((SampleEntry) pendingQueue.getFirst()).timestamp);
                max = Math.max(max,
                    ((SampleEntry) pendingQueue.getLast()).timestamp);
            }
        }
        require(min == Long.MAX_VALUE || max - min < 1000000L);
    }

    /** applyFragment as RecordingWriteChannel calls it, once the fragment's mdat is written. */
    public void applyFragmentGuarded(Fragment frag, long fragmentOffsetBytes) {
        applyFragment(frag, fragmentOffsetBytes);
    }

    /** The sample-span check run after each sample the muxer takes. */
    public void commit() {
        checkSampleSpan();
    }

    /**
     * Any exception from the apply step marks the writer failed, unlike addSample, which spares
     * the limit error.
     */
    public void applyFragment(Fragment frag, long fragmentOffsetBytes) {
        try {
            applyFragmentUnchecked(frag, fragmentOffsetBytes);
        } catch (RuntimeException | Error e) {
            failed = true;
            throw e;
        }
    }

    /**
     * Commits the pending fragment. For the i-th track in map order it runs and drops
     * frag.entryCounts[i] queued samples, then takes the fragment's per-track position and end
     * time. The caller's offset must equal frag.expectedOffset.
     */
    public void applyFragmentUnchecked(Fragment frag, long fragmentOffsetBytes) {
        checkOpen();
        require(frag != null
            && frag.owner == this
            && pendingFragment == frag
            && fragmentOffsetBytes == frag.expectedOffset);
        int trackIndex = 0;
        for (Object stateObj : tracks.values()) {
            TrackState state = (TrackState) stateObj;
            int toRemove = frag.entryCounts[trackIndex];
            int removed = 0;
            while (removed < toRemove) {
                ArrayDeque pendingQ = state.pending;
                SampleEntry entry = (SampleEntry) pendingQ.getFirst();
                // Each sample's task runs as the sample is consumed, before it leaves the queue;
                // getFirst cannot run dry because buildFragment checked the count against the
                // queue and putSample refuses while the fragment is pending.
                entry.format.run();
                bufferedBytes -= entry.index;
                sampleCount--;
                pendingQ.removeFirst();
                removed++;
            }
            state.position = frag.timestamps[trackIndex];
            state.remaining = frag.endTimes[trackIndex];
            // totalBytes grows by the number of samples applied, not by bytes; isReadyToFinish
            // needs it to reach 2 for each track.
            state.totalBytes += toRemove;
            trackIndex++;
        }
        // Clearing the pending fragment reopens putSample and buildFragment; the next moof must
        // carry the incremented sequence number and start at the new endOffset.
        pendingFragment = null;
        fragmentReady = true;
        dataOffset = frag.nextDataOffset;
        endOffset = frag.nextEndOffset;
        sequenceNumber++;
    }

    /**
     * Requires a finished, ready writer and returns ByteRange2 entries built from a file offset
     * and a value. Per track it gives the mdhd duration field with the end time in the track's
     * unit and the tkhd duration field with that time in the movie timescale, then the mvhd
     * duration field with the largest converted value.
     */
    public ArrayList buildIndexRanges() {
        require(finished && isReadyToFinish());
        ArrayList ranges = new ArrayList();
        long maxEnd = 0L;
        for (Object stateObj : tracks.values()) {
            TrackState state = (TrackState) stateObj;
            long rem = state.remaining;
            long trackDur = state.trackConfig.duration;
            long durationInMovieTb = duration;
            // Converts by whole and remainder parts and rounds up, so a nonzero end never becomes
            // zero: remaining 315000 at 90000 with movie timescale 1000 gives 3000 + 500 = 3500,
            // and remaining 1 gives 0 + 1 = 1.
            long whole = Math.multiplyExact(rem / trackDur, durationInMovieTb);
            long fracVal = Math.multiplyExact(rem % trackDur, durationInMovieTb);
            long rounded = fracVal / trackDur + (fracVal % trackDur == 0L ? 0 : 1);
            long endTime = Math.addExact(whole, rounded);
            maxEnd = Math.max(maxEnd, endTime);
            ranges.add(new ByteRange2(state.startTime, state.remaining));
            ranges.add(new ByteRange2(state.endTime, endTime));
        }
        ranges.add(new ByteRange2(initOffset, maxEnd));
        return ranges;
    }

    /**
     * True only when the writer is initialized, not failed and has applied at least one fragment,
     * and every track has a nonzero end time and a totalBytes count of at least 2.
     */
    public boolean isReadyToFinish() {
        if (!initialized || failed || !fragmentReady) return false;
        Iterator iter = tracks.values().iterator();
        while (iter.hasNext()) {
            TrackState state = (TrackState) iter.next();
            if (state.remaining != 0L && state.totalBytes >= 2L) continue;
            return false;
        }
        return true;
    }

    /**
     * Validates a moov init segment placed at file offset initOffset against the configured
     * tracks. Every duration must be zero and every sample table empty. The absolute offset of
     * each duration field is saved for buildIndexRanges, and fragments must then start right after
     * the segment.
     */
    public void parseInitSegment(long initOffset, byte[] data) {
        checkOpen();
        require(!initialized && pendingFragment == null && initOffset >= 0L);
        LinkedHashMap tracks = this.tracks;

        // The moov may hold at most one mvhd, one mvex and one trak per track.
        int maxBoxes = tracks.size() + 2;
        ArrayList boxes = parseTopLevelBoxes(data, MOOV, maxBoxes);
        requireBoxTypes(boxes, MVHD, TRAK, MVEX);

        Mp4Box mvhdBox = findSingleBox(MVHD, boxes);
        // mvhd must be a 108-byte version-0 box with zero duration at +24; its timescale at +20
        // becomes the movie timescale.
        require(mvhdBox.size == 108
            && readInt(mvhdBox.start + 8, data) == 0
            && readUnsignedInt(mvhdBox.start + 24, data) == 0L);
        long movieTimescale = readUnsignedInt(mvhdBox.start + 20, data);
        require(movieTimescale > 0L);

        LinkedHashMap trackInfos = new LinkedHashMap();
        Iterator iterBoxes = boxes.iterator();
        while (iterBoxes.hasNext()) {
            Mp4Box box = (Mp4Box) iterBoxes.next();
            if (box.type != TRAK) continue;

            ArrayList trak = parseBoxes(box.start + 8, box.end(), 2, data);
            requireBoxTypes(trak, TKHD, MDIA);
            Mp4Box trackBox = findSingleBox(TKHD, trak);
            Mp4Box mediaBox = findSingleBox(MDIA, trak);

            // tkhd must be 92 bytes with zero duration at +28, and its track id at +20 must name a
            // configured track that has not been seen yet.
            require(trackBox.size == 92
                && readInt(trackBox.start + 8, data) == 7
                && readUnsignedInt(trackBox.start + 28, data) == 0L);
            int trackId = readInt(trackBox.start + 20, data);
            TrackState state = (TrackState) tracks.get(trackId);
            require(state != null && !trackInfos.containsKey(trackId));

            ArrayList mdia = parseBoxes(mediaBox.start + 8, mediaBox.end(), 3, data);
            requireBoxTypes(mdia, MDHD, HDLR, MINF);
            Mp4Box mdhdBox = findSingleBox(MDHD, mdia);
            Mp4Box hdlrBox = findSingleBox(HDLR, mdia);

            // mdhd must be version 0 with zero duration and a timescale at +20 equal to
            // trackConfig.duration, the unit scaleTime uses for this track.
            require(mdhdBox.size == 32
                && readInt(mdhdBox.start + 8, data) == 0
                && readUnsignedInt(mdhdBox.start + 24, data) == 0L
                && readUnsignedInt(mdhdBox.start + 20, data)
                    == state.trackConfig.duration);

            // The handler type at +16 must be vide for enabled tracks and soun for the others.
            require(hdlrBox.size >= 32
                && readInt(hdlrBox.start + 8, data) == 0
                && readInt(hdlrBox.start + 16, data)
                    == fourCc(state.trackConfig.enabled ? "vide" : "soun"));

            Mp4Box minfBox = findSingleBox(MINF, mdia);
            boolean videoTrack = state.trackConfig.enabled;
            ArrayList minf = parseBoxes(
                minfBox.start + 8, minfBox.end(), 3, data);
            String mediaHeaderName = videoTrack ? "vmhd" : "smhd";
            requireBoxTypes(
                minf,
                fourCc(mediaHeaderName),
                DINF,
                STBL);

            Mp4Box mediaHeaderBox = findSingleBox(
                fourCc(mediaHeaderName), minf);
            // The media header is 20 bytes for video or 16 for audio, with a zero version/flags
            // word.
            require(mediaHeaderBox.size == (videoTrack ? 20 : 16)
                && readInt(mediaHeaderBox.start + 8, data) == 0);

            Mp4Box dinfBox = findSingleBox(DINF, minf);
            ArrayList dinf = parseBoxes(
                dinfBox.start + 8, dinfBox.end(), 1, data);
            Mp4Box drefBox = findSingleBox(DREF, dinf);

            // dref must hold exactly one entry, a 12-byte url box with flags 1.
            require(drefBox.size == 28
                && readInt(drefBox.start + 8, data) == 0
                && readInt(drefBox.start + 12, data) == 1);
            ArrayList dref = parseBoxes(
                drefBox.start + 16, drefBox.end(), 1, data);
            Mp4Box urlBox = findSingleBox(fourCc("url "), dref);
            require(urlBox.size == 12
                && readInt(urlBox.start + 8, data) == 1);

            Mp4Box stblBox = findSingleBox(STBL, minf);
            ArrayList stbl = parseBoxes(
                stblBox.start + 8, stblBox.end(), videoTrack ? 6 : 5, data);
            // The sample table may hold only these types. Video allows six boxes, including stss.
            // Audio is later held to five, which the five required tables fill, so no stss fits.
            requireBoxTypes(stbl,
                fourCc("stsd"), fourCc("stts"),
                fourCc("stsz"), fourCc("stsc"), fourCc("stco"),
                fourCc("stss"));

            Mp4Box stsdBox = findSingleBox(fourCc("stsd"), stbl);
            require(stsdBox.size >= 32
                && readInt(stsdBox.start + 8, data) == 0
                && readInt(stsdBox.start + 12, data) == 1);

            ArrayList stsd = parseBoxes(
                stsdBox.start + 16, stsdBox.end(), 1, data);
            Mp4Box entryBox = findSingleBox(
                fourCc(videoTrack ? "avc1" : "mp4a"), stsd);
            // The sample entry's 16-bit data reference index at +14 must be 1.
            require(entryBox.size >= 16
                && (data[entryBox.start + 14] & 0xFF) == 0
                && (data[entryBox.start + 15] & 0xFF) == 1);

            // stts, stsc and stco must be 16-byte boxes with zero entries, and stsz must be 20
            // bytes with zero sample size and zero count.
            int[] tableNames = new int[] {
                fourCc("stts"), fourCc("stsz"),
                fourCc("stsc"), fourCc("stco") };
            for (int t = 0; t < tableNames.length; t++) {
                Mp4Box tbl = findSingleBox(
                    tableNames[t], stbl);
                boolean isSize = tableNames[t] == fourCc("stsz");
                require(tbl.size == (isSize ? 20 : 16)
                    && readInt(tbl.start + 8, data) == 0
                    && readInt(tbl.start + 12, data) == 0);
                if (isSize) {
                    require(readInt(tbl.start + 16, data) == 0);
                }
            }

            if (videoTrack) {
                Mp4Box stssBox = findSingleBox(
                    fourCc("stss"), stbl);
                require(stssBox.size == 16
                    && readInt(stssBox.start + 8, data) == 0
                    && readInt(stssBox.start + 12, data) == 0);
            } else {
                require(stbl.size() == 5);
            }

            // Records the absolute offsets of this track's mdhd and tkhd duration fields; addExact
            // guards the long sums.
            trackInfos.put(trackId, new long[] {
                Math.addExact(initOffset, mdhdBox.start + 24),
                Math.addExact(initOffset, trackBox.start + 28) });
        }
        // Every configured track needs exactly one trak.
        require(trackInfos.size() == tracks.size());

        Mp4Box mvexBox = findSingleBox(MVEX, boxes);
        ArrayList mvex = parseBoxes(
            mvexBox.start + 8, mvexBox.end(), tracks.size(), data);
        // mvex must hold one trex per configured track, each for a distinct track, with default
        // sample description index 1 and zero defaults for the remaining fields.
        require(mvex.size() == tracks.size());

        ArrayList trexIds = new ArrayList();
        Iterator iterTrex = mvex.iterator();
        while (iterTrex.hasNext()) {
            Mp4Box trex = (Mp4Box) iterTrex.next();
            int trackId = readInt(trex.start + 12, data);
            boolean validTrex = trex.type == fourCc("trex")
                && trex.size == 32
                && readInt(trex.start + 8, data) == 0
                && tracks.containsKey(trackId)
                && !trexIds.contains(trackId)
                && readInt(trex.start + 16, data) == 1
                && readInt(trex.start + 20, data) == 0
                && readInt(trex.start + 24, data) == 0
                && readInt(trex.start + 28, data) == 0;
            require(validTrex);
            trexIds.add(trackId);
        }

        // dataEnd is the first byte after the init segment.
        long dataEnd = Math.addExact(initOffset, data.length);
        long durTrackOffset = Math.addExact(
            initOffset, mvhdBox.start + 24);

        Iterator iterInfo = trackInfos.entrySet().iterator();
        while (iterInfo.hasNext()) {
            Map.Entry nextEntry = (Map.Entry) iterInfo.next();
            TrackState state = (TrackState) tracks.get(
                nextEntry.getKey());
            state.startTime = ((long[]) nextEntry.getValue())[0];
            state.endTime = ((long[]) nextEntry.getValue())[1];
        }

        // State is set only after every check has passed, so a rejected segment leaves the writer
        // uninitialized and parseInitSegment can be called again.
        this.duration = movieTimescale;
        this.initOffset = durTrackOffset;
        this.startOffset = dataEnd;
        this.endOffset = dataEnd;
        this.dataOffset = dataEnd;
        initialized = true;
    }

    /**
     * Run at the start of putSample, checkSampleSpan, applyFragmentUnchecked, parseInitSegment and
     * buildFragment; a finished, failed or overflowed writer refuses all of them.
     */
    public void checkOpen() {
        require(!finished && !failed && !overflowed);
    }

    // Rewrites the moof with a tfdt box per track and an extended trun carrying composition offsets.
    public Fragment buildFragment(long fragmentOffsetBytes, byte[] expectedInput) {
        checkOpen();
        // The moof must start exactly where the last fragment ended, or right after the init
        // segment, and may be built only when nothing is pending.
        require(initialized
            && pendingFragment == null
            && fragmentOffsetBytes == endOffset
            && fragmentOffsetBytes >= startOffset);
        // mfhd carries a 32-bit sequence number, so going past the unsigned maximum counts as a
        // recording limit, not a failure.
        if (sequenceNumber > 4294967295L) {
            overflowed = true;
            throw recordingLimitError;
        }

        int maxBoxes = tracks.size() + 1;
        // A moof may hold one mfhd and one traf per track.
        ArrayList topBoxes = parseTopLevelBoxes(expectedInput, MOOF, maxBoxes);
        requireBoxTypes(topBoxes, MFHD, TRAF);

        Mp4Box mfhdBox = findSingleBox(MFHD, topBoxes);
        require(mfhdBox.size == 16
            && readInt(mfhdBox.start + 8, expectedInput) == 0
            && readUnsignedInt(mfhdBox.start + 12, expectedInput)
                == sequenceNumber);

        int trafCount = 0;
        int totalSamples = 0;
        Iterator iterTraf = topBoxes.iterator();
        while (iterTraf.hasNext()) {
            Mp4Box box = (Mp4Box) iterTraf.next();
            if (box.type != TRAF) continue;
            trafCount++;

            ArrayList traf = parseBoxes(
                box.start + 8, box.end(), 2, expectedInput);
            requireBoxTypes(traf, TFHD, TRUN);
            Mp4Box trun = findSingleBox(TRUN, traf);

            // In this first pass each input trun must carry the fixed version/flags word, a data
            // offset and one 12-byte entry per sample. The second term equals 200 minus the
            // samples of earlier truns, which keeps totalSamples at most 200.
            require(trun.size >= 20
                && readInt(trun.start + 8, expectedInput) == 16779009);
            int sampleCount = readInt(trun.start + 12, expectedInput);
            totalSamples += sampleCount;
            require(sampleCount > 0
                && sampleCount <= 200 - totalSamples + sampleCount
                && trun.size == 20 + sampleCount * 12);
        }
        // At least one traf and no more than the track count; the second pass also rejects two
        // trafs for the same track.
        require(trafCount > 0 && trafCount <= tracks.size());

        // The output grows by 4 bytes per sample, the composition offset each trun entry gains,
        // and by 20 bytes per traf, the tfdt box. Two trafs with 3 and 5 samples give 8*4 + 2*20 =
        // 72.
        int sampleLists = totalSamples * 4 + trafCount * 20;
        require(expectedInput.length <= 10485760 - sampleLists);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(
            expectedInput.length + sampleLists);

        byte[] moofHeader = new byte[8];
        writeInt(moofHeader, 0, expectedInput.length + sampleLists);
        writeInt(moofHeader, 4, MOOF);
        bos.write(moofHeader, 0, 8);

        // Per-track arrays in map order start from each track's committed position and end time; a
        // track without a traf in this moof keeps those values.
        int[] trunSampleCount = new int[tracks.size()];
        long[] trackPositions = new long[tracks.size()];
        long[] fragmentEndTimes = new long[tracks.size()];
        long totalSampleBytes = 0L;

        int trackOrder = 0;
        Iterator iterStateReset = tracks.values().iterator();
        while (iterStateReset.hasNext()) {
            TrackState state = (TrackState) iterStateReset.next();
            trackPositions[trackOrder] = state.position;
            fragmentEndTimes[trackOrder] = state.remaining;
            trackOrder++;
        }

        Iterator iter2 = topBoxes.iterator();
        while (iter2.hasNext()) {
            Mp4Box box = (Mp4Box) iter2.next();
            int type = box.type;
            int size = box.size;
            int start = box.start;

            if (type == MFHD) {
                // mfhd is copied unchanged.
                bos.write(expectedInput, start, size);
                continue;
            }

            int next = start + 8;
            ArrayList traf = parseBoxes(
                next, box.end(), 2, expectedInput);
            Mp4Box tfhd = findSingleBox(TFHD, traf);
            Mp4Box trun = findSingleBox(TRUN, traf);

            // tfhd must be 24 bytes with flags word 1 and a 64-bit base offset at +16 equal to
            // dataOffset, the input stream position.
            require(tfhd.size == 24
                && readInt(tfhd.start + 8, expectedInput) == 1
                && ByteBuffer.wrap(
                    expectedInput, tfhd.start + 16, 8).getLong() == dataOffset);

            int trackId = readInt(tfhd.start + 12, expectedInput);
            TrackState state = (TrackState) tracks.get(trackId);
            require(state != null);
            // The index in map order matches the Fragment arrays; a zero count means this track
            // has no traf yet, because every trun was checked to be non-empty.
            int trackIndex = new ArrayList(tracks.keySet()).indexOf(trackId);
            require(trunSampleCount[trackIndex] == 0);

            int sampleCount = readInt(trun.start + 12, expectedInput);
            int offset = trun.start + 16;
            ArrayDeque pending = state.pending;
            // A trun may not list more samples than the track has queued; any extra queued samples
            // wait for a later fragment.
            boolean hasMoreSamples = sampleCount > pending.size();
            require(!hasMoreSamples);
            SampleEntry[] pendingEntries = (SampleEntry[]) pending.toArray(
                new SampleEntry[0]);
            trunSampleCount[trackIndex] = sampleCount;

            int origBaseOff = readInt(offset, expectedInput);
            require(origBaseOff >= expectedInput.length + 8
                && origBaseOff <= Integer.MAX_VALUE - sampleLists);
            // The input data offset must point just past the input moof, its 8-byte mdat header
            // and the sample bytes of earlier trafs; a 600-byte moof gives 608 for the first traf.
            require(origBaseOff == expectedInput.length + 8 + totalSampleBytes);

            byte[] trafHeader = new byte[8];
            // The new traf size is the input traf size plus the 20-byte tfdt plus 4 bytes per
            // sample.
            writeInt(trafHeader, 0, 20 + size + 4 * sampleCount);
            writeInt(trafHeader, 4, TRAF);
            bos.write(trafHeader, 0, 8);

            byte[] tfhdCopy = Arrays.copyOfRange(expectedInput, tfhd.start, tfhd.end()); // extract the full TFHD box bytes
            // Replaces the input base offset with this moof's offset in the output file.
            writeLong(fragmentOffsetBytes, 16, tfhdCopy);
            bos.write(tfhdCopy, 0, tfhdCopy.length);

            // The added 20-byte tfdt holds a header, the version/flags word and then the track's
            // 64-bit decode position before this fragment.
            byte[] tfdtBuf = new byte[20];
            writeInt(tfdtBuf, 0, 20);
            writeInt(tfdtBuf, 4, TFDT);
            writeInt(tfdtBuf, 8, 16777216);
            writeLong(trackPositions[trackIndex], 12, tfdtBuf);
            bos.write(tfdtBuf, 0, 20);

            // Each 12-byte input entry becomes 16 bytes. The header is copied, then size, flags
            // and the data offset are rewritten, the offset shifted by the added bytes, for
            // example 608 + 72 = 680.
            int trunOutSize = 20 + sampleCount * 16;
            byte[] trunOut = new byte[trunOutSize];
            System.arraycopy(expectedInput, trun.start, trunOut, 0, 20);
            writeInt(trunOut, 0, trunOutSize);
            writeInt(trunOut, 8, 16781057);
            writeInt(trunOut, 16, origBaseOff + sampleLists);

            for (int s = 0; s < sampleCount; s++) {
                int inEntryPos = trun.start + 20 + s * 12;
                int outEntryPos = 20 + s * 16;

                int rawDur = readInt(inEntryPos, expectedInput);
                int rawSize = readInt(inEntryPos + 4, expectedInput);
                long sampleDur = rawDur & 4294967295L;
                long sampleSize = (long) rawSize & 4294967295L;

                // A zero duration is filled in only for the last entry of a trun with one or two
                // samples, and only when a later sample is queued, using the difference of the two
                // scaled timestamps. For example 1,000,000 and 1,033,333 µs at 90000 scale to
                // 90000 and 92999, giving 2999.
                if (sampleDur == 0L
                    && s == sampleCount - 1
                    && sampleCount <= 2
                    && s + 1 < pendingEntries.length) {
                    long nextTs = pendingEntries[s + 1].timestamp;
                    long currTs = pendingEntries[s].timestamp;
                    sampleDur = Math.subtractExact(
                        scaleTime(nextTs, state.trackConfig.duration),
                        scaleTime(currTs, state.trackConfig.duration));
                }

                // Durations must then be positive, and sizes must lie between 1 and 10485760.
                require(sampleDur > 0L && sampleSize > 0L && sampleSize <= 10485760L);

                if (sampleDur > 4294967295L) {
                    overflowed = true;
                    throw recordingLimitError;
                }

                long absoluteTs = scaleTime(pendingEntries[s].timestamp, state.trackConfig.duration);
                // The composition offset is the sample's scaled timestamp minus the running decode
                // position. It must fit a signed 32-bit field, or the limit error is raised.
                long compOffset = Math.subtractExact(absoluteTs, trackPositions[trackIndex]);

                if (compOffset < -2147483648L || compOffset > 2147483647L) {
                    overflowed = true;
                    throw recordingLimitError;
                }

                long endT = Math.addExact(absoluteTs, sampleDur);
                // The decode position advances by each duration. The end time, timestamp plus
                // duration, must stay within the scaled 64,800,000,000 µs cap and the unsigned
                // 32-bit range, and so must the position.
                trackPositions[trackIndex] = Math.addExact(trackPositions[trackIndex], sampleDur);

                long maxDurT = scaleTime(64800000000L, state.trackConfig.duration);
                if ((endT <= maxDurT)
                    && (endT <= 4294967295L)
                    && (trackPositions[trackIndex] <= 4294967295L)) {
                    fragmentEndTimes[trackIndex] = Math.max(fragmentEndTimes[trackIndex],
                        endT);
                } else {
                    overflowed = true;
                    throw recordingLimitError;
                }

                // Sample bytes across all trafs may not exceed 10485760; the running sum also sets
                // the next traf's expected data offset.
                totalSampleBytes = Math.addExact(totalSampleBytes, sampleSize);
                require(totalSampleBytes <= 10485760);

                System.arraycopy(expectedInput, inEntryPos, trunOut, outEntryPos, 12);
                // The copied entry keeps the input's middle fields; duration is rewritten in case
                // it was filled in, and the composition offset goes in the new last four bytes.
                writeInt(trunOut, outEntryPos, (int) sampleDur);
                writeInt(trunOut, outEntryPos + 12, (int) compOffset);
            }

            bos.write(trunOut, 0, trunOutSize);
        }

        byte[] result = bos.toByteArray();
        // The output size must match the computed growth, and the moof cannot cover more samples
        // than are buffered.
        require(result.length == expectedInput.length + sampleLists
            && totalSamples <= this.sampleCount);

        // Each offset advances past its own moof size, the 8-byte mdat header and the sample
        // bytes.
        long nextMdatPayload = Math.addExact(dataOffset, Math.addExact(expectedInput.length + 8L, totalSampleBytes));
        long nextMdatEnd = Math.addExact(endOffset, Math.addExact(result.length + 8L, totalSampleBytes));

        // The fragment is held as pending; track state stays untouched until applyFragment commits
        // it.
        pendingFragment = new Fragment(
            this, result, trunSampleCount, trackPositions, fragmentEndTimes, totalSampleBytes,
            nextMdatPayload, nextMdatEnd);
        return pendingFragment;
    }

    /**
     * Normal end, allowed only with no fragment pending; an overflowed writer can also end this
     * way.
     */
    public void finish() {
        require(!failed && initialized && pendingFragment == null);
        finished = true;
    }

    /**
     * Ends a recording that hit a limit, with no fragment pending.
     */
    public void finishAfterOverflow() {
        require(!failed && initialized && overflowed && pendingFragment == null);
        finished = true;
    }

    /**
     * Ends while the given fragment is still pending and not applied, so its samples stay queued.
     */
    public void finishWithFragment(Fragment pending) {
        require(!failed && initialized && pending != null && pending.owner == this
            && pendingFragment == pending);
        finished = true;
    }
}
