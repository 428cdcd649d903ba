package app.mp4.recording;

import app.sources.ByteSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import lombok.SneakyThrows;

/**
 * Strict validator for the initialization segment of a fragmented MP4 with H.264 and AAC tracks.
 *
 * The expected structure here is intentionally narrow:
 *
 *   ftyp(isom, 0x20000, [isom, iso2, mp41])
 *   moov (at most 10 MiB)
 *     mvhd(version/flags 0, timescale > 0, duration > 0)
 *     trak (one or two, a video track only when there are two)
 *       tkhd(flags 7)
 *       mdia/mdhd(version/flags 0, duration of at most 18 hours)
 *           /hdlr(vide or soun)
 *           /minf/vmhd or smhd
 *           /minf/dinf/dref(one entry)/url(flags 1)
 *           /minf/stbl
 *             stsd(one entry: avc1 or mp4a)
 *             stts, stsz, stsc, stco, all empty
 *             stss, empty, for video only
 *     mvex
 *       trex(one per trak, default_sample_description_index 1, all other defaults 0)
 *   moof follows moov
 */
public final class Mp4Reader {
    // Size of a box header: 32-bit size followed by the four-character type
    private static final int sizeOfHeader = 8;

    // Box types as big-endian integers
    public static final int boxFtyp = fourCC("ftyp");
    public static final int boxMoov = fourCC("moov");
    public static final int boxMvhd = fourCC("mvhd");
    public static final int boxTrak = fourCC("trak");
    public static final int boxMdia = fourCC("mdia");
    public static final int boxTkhd = fourCC("tkhd");
    public static final int boxMdhd = fourCC("mdhd");
    public static final int boxHdlr = fourCC("hdlr");
    public static final int boxMinf = fourCC("minf");
    public static final int boxDinf = fourCC("dinf");
    public static final int boxDref = fourCC("dref");
    public static final int boxStbl = fourCC("stbl");
    public static final int boxMvex = fourCC("mvex");
    public static final int boxTrex = fourCC("trex");
    public static final int boxMoof = fourCC("moof");

    public final ByteSource source;
    public final long length;
    // Offset of the first moof once parsing succeeded
    public long position;

    public final LinkedHashMap<Integer, TrackDescriptor> tracks = new LinkedHashMap<>();

    @SneakyThrows
    public Mp4Reader(ByteSource source) {
        require(source != null);
        this.source = source;
        // Size is captured once. Every later bounds check compares against this value, not the
        // live source size.
        this.length = source.size();
        // Check validity of file input
        require(length > 0 && length <= 2000000000L);
    }

    // Fails with an IOException without declaring it
    public static void require(boolean condition) {
        if (!condition) {
            throw sneakyThrow(new IOException("Closed recording duration unavailable"));
        }
    }

    // Reads the header of the box at offset, which must lie completely before end.
    // Result is the box type, the offset where the box starts, and its size
    public final ByteRange readBoxHeader(long offset, long end) {
        // Comparing by subtraction keeps the check free of long overflow. The header itself must
        // fit before end.
        require(offset >= 0 && end <= length && offset <= end && end - offset >= sizeOfHeader);
        byte[] header = readBytes(sizeOfHeader, offset);
        // 32-bit box size, including the header
        long compactLen = readUnsignedInt(0, header);
        // Sizes 0 and 1 (box to end of file, or a 64-bit largesize) fall below 8 and fail, so only
        // compact 32-bit sizes are accepted.
        require(compactLen >= sizeOfHeader
                && compactLen <= end - offset);
        return new ByteRange(readInt(4, header), offset, compactLen);
    }

    // Reads at most maxChildren child boxes starting childStart bytes into parent; each must have one of the supported types
    public final ArrayList<ByteRange> readChildren(ByteRange parent, int childStart, int maxChildren, int... supportedTypes) {
        // Children must begin inside the parent, after at least its own header.
        require(childStart >= sizeOfHeader && childStart <= parent.size);
        ArrayList<ByteRange> children = new ArrayList<>();
        long position = parent.offset + childStart;
        // Children must tile the parent exactly. Trailing bytes fewer than a header fail in
        // readBoxHeader.
        for (; position < parent.end(); ) {
            // Checked before each read, so one child too many fails. An empty parent gives an
            // empty list.
            require(children.size() < maxChildren);
            ByteRange child = readBoxHeader(position, parent.end());
            boolean supported = false;
            for (int supportedType : supportedTypes)
                supported |= supportedType == child.index;
            require(supported);
            children.add(child);
            position = child.end();
        }
        return children;
    }

    /**
     * The box size must match exactly. The word after the header is version (high byte) and flags
     * (low 24 bits), compared as one int: 7 means version 0, flags 7.
     */
    public final byte[] readFullBox(ByteRange box, int fullBoxLength, int expectedVersionFlags) {
        require(box.size == fullBoxLength);
        byte[] fullBox = readBytes(fullBoxLength, box.offset);
        // Expected version and flags
        require(readInt(sizeOfHeader, fullBox) == expectedVersionFlags);
        return fullBox;
    }

    // Returns the only box of the given type
    public static ByteRange findBox(int index, ArrayList<ByteRange> boxes) {
        ByteRange result = null;
        for (ByteRange box : boxes) {
            if (box.index == index) {
                require(result == null);
                result = box;
            }
        }
        require(result != null);
        return result;
    }

    /**
     * Validates ftyp and moov, fills tracks and sets position to the moof that follows moov.
     * An expectedTrackCount of 0 accepts one or two tracks.
     */
    public final void parse(int expectedTrackCount) {
        // 28 = 8 header + major brand + minor version + three compatible brands.
        ByteRange ftyp = readBoxHeader(0, length);
        require(ftyp.index == boxFtyp
                && ftyp.size == 28);
        byte[] fileType = readBytes(28, 0);
        // Major brand
        require(readInt(8, fileType) == fourCC("isom")
                // Minor version
                && readInt(12, fileType) == 0x20000
                // Compatible brands
                && readInt(16, fileType) == fourCC("isom")
                && readInt(20, fileType) == fourCC("iso2")
                && readInt(24, fileType) == fourCC("mp41"));

        ByteRange moov = readBoxHeader(ftyp.end(), length);
        require(moov.index == boxMoov
                // moov is limited to 10 MiB
                && moov.size <= (2 * 5 * 1024 * 1024));
        // One trak leaves room for a fourth box, but findBox rejects a duplicated mvhd or mvex.
        ArrayList<ByteRange> main = readChildren(moov, sizeOfHeader, 4, boxMvhd, boxTrak, boxMvex);
        // Check trak number
        int trackCount = 0;
        for (ByteRange box : main) {
            if (box.index == boxTrak)
                trackCount++;
        }
        require((trackCount == 1 || trackCount == 2) && (expectedTrackCount == 0 || expectedTrackCount == trackCount));
        // Version 0 mvhd: creation and modification times at 12 and 16, timescale at 20, duration
        // at 24.
        byte[] header = readFullBox(findBox(boxMvhd, main), 108, 0);
        // Movie timescale and duration
        long timescale = readUnsignedInt(20, header);
        long duration = readUnsignedInt(24, header);
        require(timescale > 0
                && duration > 0
                && duration != 4294967295L);
        long maxEnd = 0;
        boolean audioTrak = false;
        boolean videoTrak = false;
        for (ByteRange box : main) {
            if (box.index == boxTrak) {
                ArrayList<ByteRange> boxTrkDuration = readChildren(box, sizeOfHeader, 2, boxTkhd, boxMdia);
                // Version 0 tkhd is 92 bytes. Flags 7 are enabled, in movie and in preview.
                // track_ID is at 20 and duration at 28.
                byte[] trkDtHeader = readFullBox(findBox(boxTkhd, boxTrkDuration), 92, 7);
                // track_ID field
                int trackId = readInt(20, trkDtHeader);
                require(trackId > 0
                        && !tracks.containsKey(trackId));
                ArrayList<ByteRange> mdiaMainChildren = readChildren(findBox(boxMdia, boxTrkDuration), sizeOfHeader, 3, boxMdhd, boxHdlr, boxMinf);
                byte[] mdiaDtHeader = readFullBox(findBox(boxMdhd, mdiaMainChildren), 32, 0);
                long mdiaTimescale = readUnsignedInt(20, mdiaDtHeader);
                long mdiaDuration = readUnsignedInt(24, mdiaDtHeader);
                require(mdiaTimescale > 0
                        && mdiaDuration > 0
                        && mdiaDuration != 4294967295L);
                // Track duration in microseconds, at most 18 hours
                long trackDurationUs = Math.multiplyExact(mdiaDuration, 1000000L) / mdiaTimescale;
                require(trackDurationUs > 0
                        && trackDurationUs <= 64800000000L);
                // Media duration in the movie timescale, rounded up; must match the tkhd duration
                long movieDurationEquivalent = Math.addExact(
                        Math.multiplyExact(mdiaDuration / mdiaTimescale, timescale),
                        Math.multiplyExact(mdiaDuration % mdiaTimescale, timescale) / mdiaTimescale +
                                ((Math.multiplyExact(mdiaDuration % mdiaTimescale, timescale) % mdiaTimescale == 0) ? 0 : 1));
                require(movieDurationEquivalent > 0
                        && movieDurationEquivalent < 4294967295L
                        && movieDurationEquivalent == readUnsignedInt(28, trkDtHeader));
                // The longest track must equal the mvhd duration, checked after the loop.
                maxEnd = Math.max(maxEnd, movieDurationEquivalent);
                ByteRange hdlr = findBox(boxHdlr, mdiaMainChildren);
                // 32 = header, version/flags, pre_defined, handler_type and 12 reserved bytes.
                // Only the first 20 bytes are read.
                require(hdlr.size >= 32);
                byte[] hdlrContent = readBytes(20, hdlr.offset);
                // Version and flags
                require(readInt(8, hdlrContent) == 0);
                boolean video;
                // video is true only for vide. Anything other than soun fails.
                require((video = readInt(16, hdlrContent) == fourCC("vide"))
                        || readInt(16, hdlrContent) == fourCC("soun"));
                // At most one video track, only when there are two tracks, and at most one audio track
                require(video
                        ? (!videoTrak && trackCount == 2)
                        : !audioTrak);
                if (video)
                    videoTrak = true;
                else
                    audioTrak = true;
                ByteRange minf = findBox(boxMinf, mdiaMainChildren);
                ArrayList<ByteRange> minfChildren = readChildren(minf, sizeOfHeader, 3,
                        fourCC(video ? "vmhd" : "smhd"), boxDinf, boxStbl);
                // Media header: vmhd for video, smhd for sound
                readFullBox(findBox(fourCC(video ? "vmhd" : "smhd"), minfChildren), video ? 20 : 16, 0);
                ArrayList<ByteRange> dinfChildren = readChildren(findBox(boxDinf, minfChildren), sizeOfHeader, 1, boxDref);
                ByteRange dref = findBox(boxDref, dinfChildren);
                // A single data reference entry
                require(readInt(12, readFullBox(dref, 28, 0)) == 1);
                // Entries start after version/flags and entry_count.
                ArrayList<ByteRange> drefChildren = readChildren(dref, 16, 1, fourCC("url "));
                // Flag 1 means the media is in the same file, so the url box has no location and
                // is exactly 12 bytes.
                readFullBox(findBox(fourCC("url "), drefChildren), 12, 1);
                ByteRange stbl = findBox(boxStbl, minfChildren);
                // Only the video track has an stss box
                ArrayList<ByteRange> stblChildren = readChildren(stbl, sizeOfHeader, video ? 6 : 5,
                        fourCC("stsd"), fourCC("stts"), fourCC("stsz"), fourCC("stsc"), fourCC("stco"), fourCC("stss"));
                ByteRange stsd = findBox(fourCC("stsd"), stblChildren);
                require(stsd.size >= 32);
                // Entries are read from offset 16, after version/flags and entry_count.
                byte[] stsdHeader = readBytes(16, stsd.offset);
                // Version and flags
                require(readInt(8, stsdHeader) == 0
                        // entry_count
                        && readInt(12, stsdHeader) == 1);
                ByteRange sampleEntry = findBox(fourCC(video ? "avc1" : "mp4a"),
                        readChildren(stsd, 16, 1, fourCC(video ? "avc1" : "mp4a")));
                // Fixed fields: avc1 8 + 8 + 70 = 86 bytes, mp4a 8 + 8 + 20 = 36. Width and height
                // are at 32 and 34. Channel count is at 24, sample size at 26, rate at 32.
                require(sampleEntry.size >= (video ? 86 : 36));
                byte[] sampleEntryHeader = readBytes(video ? 86 : 36, sampleEntry.offset);
                // data_reference_index
                require(readUnsignedShort(14, sampleEntryHeader) == 1);
                int width = 0;
                int height = 0;
                int channelCount = 0;
                int sampleRate = 0;
                if (video) {
                    width = readUnsignedShort(32, sampleEntryHeader);
                    height = readUnsignedShort(34, sampleEntryHeader);
                    require(width > 0 && height > 0);
                } else {
                    // Sample rate as 16.16 fixed point, mono or stereo, 16-bit samples
                    long rate = readUnsignedInt(32, sampleEntryHeader);
                    // Only integer rates: 48000 Hz is 48000 << 16 = 3145728000, which needs the
                    // unsigned read.
                    require((rate & 0xffffL) == 0
                            && rate >>> 16 > 0
                            && readUnsignedShort(24, sampleEntryHeader) > 0
                            && readUnsignedShort(24, sampleEntryHeader) <= 2
                            && readUnsignedShort(26, sampleEntryHeader) == 16);
                    sampleRate = (int) (rate >>> 16);
                    channelCount = readUnsignedShort(24, sampleEntryHeader);
                }
                // Sample tables must be empty: entry_count, for stsz sample_size and sample_count
                for(String safeEntry : new String[]{"stts", "stsz", "stsc", "stco"}) {
                    byte[] check = readFullBox(
                            findBox(fourCC(safeEntry),
                                    stblChildren),
                            safeEntry.equals("stsz") ? 20 : 16, 0);
                        require(
                                readInt(12, check) == 0
                                        && (!safeEntry.equals("stsz")
                                        ||
                                        readInt(16, check) == 0));
                }
                if (video)
                    require(readInt(12, readFullBox(findBox(fourCC("stss"), stblChildren), 16, 0)) == 0);
                else
                    require(stblChildren.size() == 5);
                // Order is sampleRate, channelCount, width, height. The pair for the other media
                // kind stays 0.
                tracks.put(trackId, new TrackDescriptor(video, trackDurationUs, new int[]{sampleRate, channelCount, width, height}, mdiaTimescale, mdiaDuration));
            }
        }
        // Every accepted file has an audio track. Two tracks means exactly one video and one
        // audio.
        require(tracks.size() == trackCount
                && audioTrak
                && videoTrak == (trackCount == 2)
                && maxEnd == duration);
        // One trex per trak
        ArrayList<ByteRange> trexBoxes = readChildren(findBox(boxMvex, main), sizeOfHeader, trackCount, boxTrex);
        // Exactly one trex per trak, each for a distinct known track_ID.
        require(trexBoxes.size() == trackCount);
        ArrayList<Integer> trexSeen = new ArrayList<>();
        for (ByteRange box : trexBoxes) {
            // trex: track_ID at 12, description index at 16, default duration, size and flags at
            // 20, 24, 28.
            byte[] trexHeader = readFullBox(box, 32, 0);
            int trackId = readInt(12, trexHeader);
            require(tracks.containsKey(trackId) && !trexSeen.contains(trackId)
                    && readInt(16, trexHeader) == 1
                    && readInt(20, trexHeader) == 0
                    && readInt(24, trexHeader) == 0
                    && readInt(28, trexHeader) == 0);
            trexSeen.add(trackId);
        }
        // A file ending at moov fails here, because a full header must follow.
        require(readBoxHeader(moov.end(), length).index == boxMoof);
        position = moov.end();
    }

    /**
     * Loops over short reads. A read of 0 or more than requested fails instead of spinning or
     * overrunning.
     */
    @SneakyThrows
    public final byte[] readBytes(int length, long offset) {
        require(offset >= 0 && length > 0 && offset <= this.length && length <= this.length - offset);
        byte[] buffer = new byte[length];
        for (int filled = 0; filled < length; ) {
            int read = source.read(offset + filled, buffer, filled, length - filled);
            require(read > 0 && read <= length - filled);
            filled += read;
        }
        return buffer;
    }

    public static int fourCC(String value) {
        // Needs at least four characters. Example: "moov" gives 0x6D6F6F76.
        return value.charAt(0) << 24 | value.charAt(1) << 16 | value.charAt(2) << 8 | value.charAt(3);
    }

    public static int readInt(int offset, byte[] data) {
        // ByteBuffer reads big-endian by default, matching box byte order.
        return ByteBuffer.wrap(data, offset, 4).getInt();
    }

    public static long readUnsignedInt(int offset, byte[] data) {
        return readInt(offset, data) & 0xffffffffL;
    }

    public static int readUnsignedShort(int offset, byte[] data) {
        return (data[offset] & 255) << 8 | data[offset + 1] & 255;
    }

    /**
     * T is inferred as an unchecked type at call sites, so checked exceptions pass without a
     * throws clause. The return type lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
