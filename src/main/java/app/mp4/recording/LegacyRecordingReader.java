/*
 * Adapts Media3's MediaExtractorCompat to the TrackReader calls, so a closed recording from
 * another muxer is read like the recording's own. open builds the extractor once over an inner
 * Source that forwards to the PreviewDataSource. Every later call goes through extractor(), which
 * fails if open was never called or the reader is closed. A reader cannot be reopened after close.
 */
package app.mp4.recording;

import android.media.MediaDataSource;
import android.media.MediaFormat;

import androidx.media3.exoplayer.MediaExtractorCompat;

import com.valsaza.webrtc.record.RecordingAdmission;

import java.io.IOException;

/**
 * Reads a closed recording that does not start with the recording's own ftyp and moov (one that
 * another muxer wrote) through Media3's extractor, over the owned source. Once opened it owns the
 * source: close releases the extractor, closes the source and retires and drains its admission.
 */
public final class LegacyRecordingReader implements TrackReader {
    public final PreviewDataSource dataSource;
    public MediaExtractorCompat extractor;
    public boolean started;
    public boolean released;

    public LegacyRecordingReader(PreviewDataSource dataSource) {
        if (dataSource == null) {
            throw new IllegalArgumentException("Missing original closed source");
        }
        this.dataSource = dataSource;
    }

    @Override
    public void open() {
        try {
            // Both flags make open one-shot: a second open, or an open after close, fails instead
            // of building a second extractor over the same source.
            if (started || released) throw new IOException("Original legacy reader retired");
            started = true;
            extractor = new MediaExtractorCompat(new androidx.media3.extractor.DefaultExtractorsFactory(),
                    new androidx.media3.datasource.FileDataSource.Factory());
            extractor.setDataSource(new Source());
        } catch (IOException | RuntimeException error) {
            // The IOException leaves through sneakyThrow because open declares no checked
            // exception; callers still receive the original exception object.
            throw sneakyThrow(error);
        }
    }

    @Override
    public int sampleCount() {
        return extractor().getTrackCount();
    }

    @Override
    public Sample sampleAt(int index) {
        // Width and height are read only for video/ MIME types, and sample rate and channel count
        // only for the rest, so a track with no MIME counts as audio; a missing duration becomes
        // 0.
        MediaFormat format = extractor().getTrackFormat(index);
        String mime = format.getString(MediaFormat.KEY_MIME);
        boolean video = mime != null && mime.startsWith("video/");
        return new Sample(mime,
                format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0L,
                video ? format.getInteger(MediaFormat.KEY_WIDTH) : 0,
                video ? format.getInteger(MediaFormat.KEY_HEIGHT) : 0,
                video ? 0 : format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                video ? 0 : format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
    }

    /** The current sample's size. */
    @Override
    public long getStartTime() {
        return extractor().getSampleSize();
    }

    /** The current sample's time. */
    @Override
    public long getEndTime() {
        return extractor().getSampleTime();
    }

    @Override
    public boolean isAtEnd() {
        return extractor().advance();
    }

    @Override
    public void close() throws IOException {
        // Close is idempotent: a second call returns before touching the extractor, the source or
        // the admission again.
        if (released) return;
        MediaExtractorCompat opened = extractor;
        if (opened != null) opened.release();
        extractor = null;
        // The source is marked closed before its admission is retired and drained, so reads
        // arriving now fail and drain waits only for reads already inside.
        dataSource.close();
        RecordingAdmission admission = dataSource.admission;
        admission.retire();
        admission.drain();
        released = true;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public int getCurrentIndex() {
        return extractor().getSampleTrackIndex();
    }

    @Override
    public void seek(int trackIndex) {
        extractor().selectTrack(trackIndex);
    }

    private MediaExtractorCompat extractor() {
        MediaExtractorCompat opened = extractor;
        if (opened == null || released) throw sneakyThrow(new IOException("Original reader unavailable"));
        return opened;
    }

    /** The owned source as the extractor reads it. */
    private final class Source extends MediaDataSource {
        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            // A zero-length request returns 0 without entering the admission or running the guard.
            if (size == 0) return 0;
            return dataSource.readAt(position, buffer, offset, size);
        }

        @Override
        public long getSize() throws IOException {
            return dataSource.getSize();
        }

        /**
         * Closing this adapter leaves the owned source open; LegacyRecordingReader.close is what
         * closes it.
         */
        @Override
        public void close() {
        }
    }

    /**
     * The cast to T, inferred as RuntimeException at each call site, rethrows a checked exception
     * unchecked; the RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
