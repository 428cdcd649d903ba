/*
 * Adapts encoded AVC and AAC output to a fragmented MP4 muxer writing through a
 * RecordingWriteChannel. addTrack validates and collects one audio format and, when video is
 * enabled, one video format. start builds the channel and muxer with the tracks in the same order.
 * writeOwned queues each sample per track with its budget lease, registers queued samples with the
 * channel's fragment writer once every track has started, and drains them into the muxer in
 * timestamp order. After a duration or byte limit, samples are dropped and their leases closed.
 * stop flushes, writes end-of-stream markers, closes the muxer and finishes the channel, and
 * release closes leases still queued.
 */
package app.mp4.recording;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.ParserException;
import androidx.media3.extractor.AacUtil;
import androidx.media3.muxer.BufferInfo;
import androidx.media3.muxer.FragmentedMp4Muxer;

import com.valsaza.webrtc.record.RecordingAvTimeline;
import com.valsaza.webrtc.record.RecordingCaptureBudget;
import com.valsaza.webrtc.record.RecordingMuxer;

import app.platform.MainThread;
import app.playback.dispatch.BackgroundTask;

import completion.FinalState;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import lombok.SneakyThrows;

public final class LocalRecordingMuxer implements RecordingMuxer {
    /**
     * Caps the combined size of all csd buffers of one format at 10 MiB.
     */
    private static final int MAX_CSD_BYTES = 10 * 1024 * 1024;
    public final MainThread owner;
    public final long ownerId;
    public final boolean videoEnabled;
    public final LimitCallback onLimit;
    public final ArrayList<RecordingState> tracks = new ArrayList<>();
    public RecordingWriteChannel session;
    public FragmentedMp4Muxer pipeline;
    public boolean tracksStarted;
    public boolean stopped;
    public boolean released;
    public boolean closedCleanly;
    public Exception failure;
    public boolean ptsBaselineSet;
    public long baseTimestampUs;
    public boolean limitReached;
    public String limitReason;
    public FinalState finalState;
    public int maxVideoFrames;
    public int maxAudioFrames;

    public LocalRecordingMuxer(MainThread owner, long ownerId, boolean videoEnabled,
                                 LimitCallback onLimit) {
        // Owner ids must lie in 1..2,000,000,000.
        if (ownerId <= 0 || ownerId > 2_000_000_000L) throw new IllegalArgumentException("Missing original recording owner");
        this.owner = owner;
        this.ownerId = ownerId;
        this.videoEnabled = videoEnabled;
        this.onLimit = onLimit;
    }

    /** Builds one validated track format from a local AVC or AAC MediaFormat. */
    public static Format describeTrack(MediaFormat format) throws ParserException {
        Format.Builder builder = new Format.Builder();
        String mime = format.getString(MediaFormat.KEY_MIME);
        require("video/avc".equals(mime) || "audio/mp4a-latm".equals(mime));
        builder.setSampleMimeType(MimeTypes.normalizeMimeType(mime));
        ArrayList<byte[]> csd = new ArrayList<>();
        int totalCsd = 0;
        for (int index = 0; format.containsKey("csd-" + index); index++) {
            ByteBuffer buffer = format.getByteBuffer("csd-" + index);
            // Buffers are read from csd-0 upward until the first missing key. Duplicating leaves
            // the format's own buffer position untouched.
            require(buffer != null); buffer = buffer.duplicate();
            // Written as a subtraction so the running total cannot overflow.
            require(buffer.remaining() <= MAX_CSD_BYTES - totalCsd);
            byte[] bytes = new byte[buffer.remaining()]; buffer.get(bytes); csd.add(bytes); totalCsd += bytes.length;
        }
        require(!csd.isEmpty()); builder.setInitializationData(csd);
        if (MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime)) {
            builder.setWidth(format.getInteger(MediaFormat.KEY_WIDTH)); builder.setHeight(format.getInteger(MediaFormat.KEY_HEIGHT));
        } else {
            byte[] config = csd.get(0);
            // AAC-LC only, with an indexed sampling frequency and 1024-sample frames
            require(config.length >= 2 && (config[0] & 0xff) >>> 3 == 2);
            // The object type sits in the top five bits of byte 0 and must be 2. The frequency
            // index spans the low three bits of byte 0 and the top bit of byte 1. For bytes 0x12
            // 0x10 this gives type 2 and index (2<<1)|0 = 4. Index 15 means an explicit rate
            // follows, and bit 0x4 of byte 1 is the frame-length flag.
            int frequency = ((config[0] & 0x7) << 1) | ((config[1] & 0xff) >>> 7);
            require(frequency != 15 && (config[1] & 0x4) == 0);
            // The parsed rate and channel count must match the MediaFormat keys.
            AacUtil.Config header = AacUtil.parseAudioSpecificConfig(config); require(header.sampleRateHz == format.getInteger(MediaFormat.KEY_SAMPLE_RATE) && header.channelCount == format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            builder.setCodecs("mp4a.40.2"); builder.setSampleRate(format.getInteger(MediaFormat.KEY_SAMPLE_RATE)); builder.setChannelCount(format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        }
        return builder.build();
    }

    @Override public synchronized int addTrack(MediaFormat format) throws ParserException {
        // A track set holds at most one audio and one video track, and no track can be added after
        // start.
        require(!tracksStarted && !stopped && tracks.size() < (videoEnabled ? 2 : 1));
        Format trackFormat = describeTrack(format);
        boolean video = "video/avc".equals(trackFormat.sampleMimeType);
        require(!video || videoEnabled);
        for (RecordingState track : tracks) require(track.video != video);
        int index = tracks.size();
        // Video uses a 90 kHz timescale and audio uses its sample rate. The returned index is
        // zero-based, while trackId is index + 1.
        long timescale = video ? 90000L : trackFormat.sampleRate;
        require(timescale > 0);
        tracks.add(new RecordingState(trackFormat, video, index + 1, timescale));
        return index;
    }

    @Override public synchronized void start() {
        require(!tracksStarted && !stopped && tracks.size() == (videoEnabled ? 2 : 1));
        TrackConfig[] configuredTracks = new TrackConfig[tracks.size()];
        RecordingState audioTrack = null;
        for (int i = 0; i < tracks.size(); i++) {
            RecordingState track = tracks.get(i);
            configuredTracks[i] = new TrackConfig(track.trackId, track.timescale, track.video);
            if (!track.video) audioTrack = track;
        }
        require(audioTrack != null);
        session = new RecordingWriteChannel(owner, ownerId, configuredTracks);
        // one AAC frame in microseconds, rounded up
        long frameUs = (1_023_999_999L + audioTrack.timescale) / audioTrack.timescale;
        // Audio-only recordings use fragments one second minus one frame long, (1_000_000 - 21334)
        // / 1000 = 978 ms at 48 kHz. With video the value is 0.
        long aviationMs = videoEnabled ? 0L : (1_000_000L - frameUs) / 1_000L;
        require(aviationMs >= 0 && (videoEnabled || aviationMs > 0)); pipeline = new FragmentedMp4Muxer.Builder(session).setFragmentDurationMs(aviationMs).build();
        for (int i = 0; i < tracks.size(); i++) {
            FragmentedMp4Muxer sampleWriter = pipeline;
            Format trackDescriptor = tracks.get(i).format;
            int id = sampleWriter.addTrack(trackDescriptor);
            // The muxer must assign ids in insertion order so that trackId - 1 addresses it
            // directly.
            require(id == i);
        }
        tracksStarted = true;
    }

    @Override public void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) throws IOException {
        // Every sample must arrive through writeOwned with a budget lease.
        throw new IOException("Original encoded packet charge required");
    }

    @Override public synchronized void writeOwned(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info, RecordingCaptureBudget.Lease charge) {
        require(tracksStarted && !stopped && !released && trackIndex >= 0 && trackIndex < tracks.size() && charge != null && info.size > 0 && data != null);
        // Once a limit is hit, samples are still accepted, but each is dropped and its lease
        // closed at once.
        if (limitReached) { charge.close(); return; }
        RecordingState track = null;
        try {
            require(info.offset >= 0 && info.offset <= data.capacity() - info.size);
            // Timestamps must not decrease within a track.
            track = tracks.get(trackIndex); require(!track.started || info.presentationTimeUs >= track.lastTimestampUs);
            if (!track.video && track.started) {
                // AAC timestamps must follow the 1024-sample cadence within 2 microseconds
                long expected = Math.multiplyExact(track.sampleCount, 1_024_000_000L), actual = Math.multiplyExact(Math.subtractExact(info.presentationTimeUs, track.firstTimestampUs), track.timescale), tolerance = Math.multiplyExact(2L, track.timescale);
                // The flag is sticky: one irregular frame clears it for good. At 48 kHz the third
                // frame expects 3 × 1_024_000_000; a 64000 µs offset gives 64000 × 48000, equal,
                // within a tolerance of 96000.
                track.aacTimingRegular = track.aacTimingRegular & (actual >= expected - tolerance && actual <= expected + tolerance);
            }
            // Clearing the duplicate ignores the caller's position and limit. The slice then
            // covers exactly offset..offset+size.
            ByteBuffer view = data.duplicate(); view.clear(); view.position(info.offset); view.limit(info.offset + info.size);
            CaptureFrame frame = new CaptureFrame(track, view.slice(), info.presentationTimeUs, info.flags, charge);
            // The previous timestamp is kept so sendEosIfDone can repeat the last frame interval.
            if (!track.started) { track.started = true; track.firstTimestampUs = info.presentationTimeUs; } else track.previousTimestampUs = track.lastTimestampUs; track.lastTimestampUs = info.presentationTimeUs; track.sampleCount = Math.incrementExact(track.sampleCount); track.samples.addLast(frame);
            // The baseline is the earliest first timestamp, fixed only once every track has a
            // sample. Until then nothing is registered or drained.
            if (!ptsBaselineSet) {
                boolean all = true; long base = Long.MAX_VALUE;
                for (RecordingState state : tracks) { all &= state.started; if (state.started) base = Math.min(base, state.firstTimestampUs); }
                if (all) { baseTimestampUs = base; ptsBaselineSet = true; }
            }
            writePending(); drainQueued(false);
            // Once a fragment is ready, queued samples across all tracks must span under one
            // second.
            if (session.fragments.fragmentReady) { long first = Long.MAX_VALUE, last = 0; for (RecordingState state : tracks) if (!state.samples.isEmpty()) { first = Math.min(first, state.samples.getFirst().timestampUs); last = Math.max(last, state.samples.getLast().timestampUs); } require(first == Long.MAX_VALUE || last - first < 1_000_000); }
        } catch (Exception e) {
            // Limit failures are absorbed. Any other failure is remembered, if it is the first,
            // and rethrown.
            if (!handleLimit(e)) { if (failure == null) failure = e; throw e; }
        }
    }

    @SneakyThrows
    public void writePending() {
        // Registers every queued frame not yet registered at its offset from the baseline. Frames
        // stay queued until drainQueued writes them.
        if (!ptsBaselineSet || limitReached) return;
        for (RecordingState track : tracks) for (CaptureFrame frame : track.samples) {
            if (frame.registered) continue;
            long aviationUs = Math.subtractExact(frame.timestampUs, baseTimestampUs);
            require(aviationUs >= 0);
            RecordingWriteChannel channel = session;
            try {
                channel.ensureOpen();
                RecordingWriteChannel.require(!channel.writing);
                channel.fragments.addSample(track.trackId, aviationUs, frame.data.remaining(), new BackgroundTask(22, frame, track));
            } catch (IOException | RuntimeException | Error thrown) {
                FragmentWriter fragments = channel.fragments;
                if (fragments.overflowed && thrown == fragments.recordingLimitError) { channel.abortForDurationLimit(); throw null; }
                channel.fail(thrown);
                throw thrown;
            }
            track.registeredCount++; frame.registered = true;
        }
        maxVideoFrames = Math.max(maxVideoFrames, session.fragments.sampleCount); maxAudioFrames = Math.max(maxAudioFrames, session.fragments.bufferedBytes);
    }

    private void retire(CaptureFrame frame, RecordingState track) {
        if (frame.retired) return; frame.retired = true; track.registeredCount--; frame.lease.close();
    }

    @SneakyThrows
    public void drainQueued(boolean drainComplete) {
        if (!ptsBaselineSet) return;
        // Each pass picks the earliest head across tracks, with video winning ties. Without a
        // complete drain, an empty track ends the loop so later samples cannot overtake it.
        while (true) {
            CaptureFrame selected = null;
            for (RecordingState state : tracks) {
                CaptureFrame candidate = state.samples.peekFirst();
                if (candidate == null && !drainComplete) return;
                if (candidate != null && (selected == null || candidate.timestampUs < selected.timestampUs || (candidate.timestampUs == selected.timestampUs && candidate.state.video))) selected = candidate;
            }
            if (selected == null) return;
            RecordingState track = selected.state;
            if (limitReached) { selected.lease.close(); }
            else {
                long aviationUs = Math.subtractExact(selected.timestampUs, baseTimestampUs);
                // Only registered frames are written. The same offset from the baseline becomes
                // the muxer timestamp, and the fragment writer commits after each write.
                require(selected.registered && aviationUs >= 0);
                try {
                    pipeline.writeSampleData(track.trackId - 1, selected.data, new BufferInfo(aviationUs, selected.data.remaining(), selected.flags));
                    RecordingWriteChannel channel = session;
                    try {
                        channel.ensureOpen();
                        FragmentWriter fragments = channel.fragments;
                        try { fragments.commit(); } catch (RuntimeException | Error thrown) { fragments.failed = true; throw thrown; }
                    } catch (IOException | RuntimeException | Error thrown) { channel.fail(thrown); throw thrown; }
                } catch (Exception e) { if (!handleLimit(e)) throw e; }
            }
            // The frame leaves the queue whether it was written, dropped after a limit, or failed
            // with a limit error.
            track.samples.removeFirst();
            if (drainComplete && !limitReached) sendEosIfDone(track);
        }
    }

    @SneakyThrows
    public void sendEosIfDone(RecordingState t) {
        // An end-of-stream sample is written only for a track with an empty queue, at least two
        // samples and a registered count of 1 or 2. Otherwise a drained track with two or more
        // samples is just marked done.
        if (t.endOfStreamWritten || !t.samples.isEmpty() || t.sampleCount < 2 || t.registeredCount == 0 || t.registeredCount >= 3) { if (!t.endOfStreamWritten && t.samples.isEmpty() && t.sampleCount >= 2) t.endOfStreamWritten = true; return; }
        long norm = Math.subtractExact(t.lastTimestampUs, t.previousTimestampUs); require(norm > 0);
        // The marker lands one interval past the last sample. With last 1,000,000, previous
        // 978,666 and base 0, pts is 1,021,334. Flag 4 is the MediaCodec end-of-stream flag.
        long pts = Math.addExact(Math.subtractExact(t.lastTimestampUs, baseTimestampUs), norm);
        pipeline.writeSampleData(t.trackId - 1, ByteBuffer.allocate(0), new BufferInfo(pts, 0, 4)); t.endOfStreamWritten = true;
    }

    public boolean handleLimit(Exception e) {
        if (session == null || !session.isLimitFailure(e)) return false;
        if (!limitReached) {
            limitReached = true;
            // The first limit fixes the reason and runs onLimit once. Later limit failures only
            // return true.
            limitReason = session.abortError == session.recordingDurationLimitError && session.isLimitFailure(e) ? "durationLimit" : "byteLimit";
            onLimit.run();
        }
        return true;
    }

    @SneakyThrows
    @Override public synchronized void stop() {
        // A repeated stop rethrows the stored failure.
        if (stopped) { if (failure != null) throw failure; return; }
        stopped = true;
        if (pipeline != null) {
            try {
                // Pending frames are registered, then tracks already empty get their marker, then
                // the full drain runs and the remaining tracks get theirs.
                if (failure == null && !limitReached && ptsBaselineSet) { writePending(); for (RecordingState track : tracks) sendEosIfDone(track); drainQueued(true); for (RecordingState track : tracks) sendEosIfDone(track); }
            } catch (Exception e) { if (!handleLimit(e) && failure == null) failure = e; }
            try { pipeline.close(); } catch (Exception e) { if (!handleLimit(e) && failure == null) failure = e; }
            finally { closedCleanly = session.closed; }
        } else { if (session != null) session.close(); closedCleanly = true; }
        require(closedCleanly);
        // The channel is finished only if no failure was recorded.
        if (failure == null && session != null) { try { finalState = session.finish(); } catch (Exception e) { failure = e; } }
        if (failure != null) throw failure;
    }

    /**
     * Readiness requires release() to have completed, so a check before release always fails.
     */
    public synchronized boolean isReadyToFinish() { return released && failure == null && finalState != null && finalState.complete; }

    @SneakyThrows
    public synchronized void checkSummary(RecordingAvTimeline.InputSummary input) {
        require(isReadyToFinish() && !limitReached && input != null && input.audioFrames > 0 && input.sampleRate > 0 && (input.channels == 1 || input.channels == 2));
        boolean audioComplete = false, videoSembit = false;
        for (RecordingState track : tracks) {
            if (track.video) { require(videoEnabled && track.sampleCount >= input.videoFrames && input.videoFrames > 0); videoSembit = true; continue; }
            require(track.format.sampleRate == input.sampleRate && track.format.channelCount == input.channels);
            long full = Math.multiplyExact((long)track.sampleCount, 1024L), partial = input.audioFrames % 1024L;
            // With 48000 admitted PCM frames and 46 AAC frames, full = 47104 and partial = 896.
            // Since 48000 - 896 = 47104, the trailing partial frame is accepted only with regular
            // timing.
            if (!(input.audioFrames > 0 && full > 0 && (full >= input.audioFrames || (partial != 0 && full == input.audioFrames - partial && track.aacTimingRegular)))) throw new IOException("Encoded AAC capacity disagrees with admitted PCM: input=" + input.audioFrames + ",capacity=" + full);
            audioComplete = true;
        }
        require(audioComplete && videoSembit == videoEnabled && (videoEnabled || input.videoFrames == 0));
    }

    @Override
    public synchronized void release() {
        if (released) return;
        if (!stopped) {
            // Stop failures are ignored here when the muxer still closed cleanly.
            try { stop(); } catch (Exception e) { if (!closedCleanly) throw e; }
        }
        require(closedCleanly);
        pipeline = null;
        for (RecordingState track : tracks) {
            // Closes the leases of frames left queued after stop.
            for (CaptureFrame frame : track.samples) frame.lease.close();
            track.samples.clear();
        }
        if (session != null) session.flushQueues();
        released = true;
    }

    @SneakyThrows
    public static void require(boolean valid) {
        // Every validation failure becomes an IOException, passed up undeclared through
        // SneakyThrows.
        if (!valid) throw new IOException("Unsupported local muxer state or codec format");
    }
}
