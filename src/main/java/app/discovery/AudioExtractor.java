/*
 * Opens an Android MediaExtractor on a file's descriptor, reads the format of track 0 into a
 * MonitorAudioTrack, and releases the extractor in close. The constructor either returns a ready
 * extractor or releases it before rethrowing. trackInfo reads the extractor that close releases,
 * so it belongs between a successful construction and close.
 */
package app.discovery;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

public final class AudioExtractor implements Closeable {
    public final MediaExtractor extractor = new MediaExtractor();

    public AudioExtractor(File file) throws IOException {
        // The stream is always closed; the extractor is released when opening fails.
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                // The stream is closed right after this call. That relies on the extractor not
                // needing the descriptor once setDataSource returns.
                this.extractor.setDataSource(fileInputStream.getFD());
            } catch (Throwable th) {
                // closeFinally closes the stream and adds any close failure to th as a suppressed
                // exception, so th stays the exception that is rethrown.
                kotlin.io.CloseableKt.closeFinally(fileInputStream, th);
                throw th;
            }
            fileInputStream.close();
        } catch (Exception e) {
            // Failures from opening the file, setDataSource or closing the stream all land here.
            // The native extractor is released so no half-opened instance is left behind.
            this.extractor.release();
            throw e;
        }
    }

    public final MonitorAudioTrack trackInfo() {
        // Only index 0 is read, and its mime type is not checked.
        MediaFormat trackFormat = this.extractor.getTrackFormat(0);
        Intrinsics.checkNotNullExpressionValue(trackFormat, "getTrackFormat(...)");
        // A key missing from the format gives null, not a default; for example, a format without
        // "sample-rate" yields a null sample rate.
        return new MonitorAudioTrack(trackFormat.getString("mime"), trackFormat.containsKey("durationUs") ? Long.valueOf(trackFormat.getLong("durationUs")) : null, trackFormat.containsKey("sample-rate") ? Integer.valueOf(trackFormat.getInteger("sample-rate")) : null, trackFormat.containsKey("channel-count") ? Integer.valueOf(trackFormat.getInteger("channel-count")) : null);
    }

    @Override
    public final void close() {
        this.extractor.release();
    }
}
