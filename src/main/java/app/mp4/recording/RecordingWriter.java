/*
 * Hands the preview's player a factory whose sources all share one owned file, one URI, one guard
 * and two admissions. Each Source open checks the URI and file size and fixes a window of position
 * and remaining bytes; read serves that window from file.readAt, shrinking it by each count.
 * retire sets a flag and retires both admissions, after which every later open and read fails.
 */
package app.mp4.recording;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.datasource.BaseDataSource;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;

import com.valsaza.webrtc.record.RecordingAdmission;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import java.io.IOException;

/**
 * Serves the owned recording file to the preview's player: a Media3 DataSource.Factory whose
 * sources read only that file (at most maxBytes) under uri. Opens and reads hold entries of their
 * admissions, so the close can wait for them; retire (or cancel) ends every later open and read.
 */
public final class RecordingWriter implements DataSource.Factory {
    public final RecordingOwnedFile file;
    public final long maxBytes;
    public final Uri uri;
    public final PreviewCallback guard;
    /**
     * Opens and reads hold entries of separate admissions.
     */
    public final RecordingAdmission openAdmission = new RecordingAdmission();
    public final RecordingAdmission readAdmission = new RecordingAdmission();
    private volatile boolean retired;

    public RecordingWriter(RecordingOwnedFile file, long maxBytes, String sessionId, PreviewCallback guard) {
        if (file == null || maxBytes <= 0 || sessionId == null || guard == null) {
            throw new IllegalArgumentException("Missing original preview source");
        }
        this.file = file;
        this.maxBytes = maxBytes;
        // The session id names the preview, so a player can only open this preview's file.
        this.uri = new Uri.Builder().scheme("nonetpreview").authority(sessionId).build();
        this.guard = guard;
    }

    public void retire() {
        // The flag is set before the admissions are retired; open and read test it after entering,
        // so one that got an entry while retire ran still fails.
        retired = true;
        openAdmission.retire();
        readAdmission.retire();
    }

    public void cancel() {
        retire();
    }

    @Override
    public DataSource createDataSource() {
        return new Source();
    }

    private final class Source extends BaseDataSource {
        private long position;
        private long remaining;
        private boolean opened;

        Source() {
            // false tells Media3 this is not a network source.
            super(false);
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            RecordingAdmission.Entry entry = openAdmission.enter();
            if (entry == null || retired) {
                if (entry != null) entry.close();
                throw new IOException("Original preview source retired");
            }
            try {
                guard.check();
                if (!uri.equals(dataSpec.uri)) throw new IOException("Foreign preview source");
                transferInitializing(dataSpec);
                long size = file.size();
                // A read may start exactly at the end (position equal to size) and then has
                // nothing to read; a position past the end, or a file grown over maxBytes, fails.
                if (size > maxBytes || dataSpec.position > size) throw new IOException("Original preview source changed");
                position = dataSpec.position;
                // Example: size 1000 at position 200 gives 800 when the length is unset, 500 for a
                // length of 500 and still 800 for a length of 900.
                remaining = dataSpec.length == C.LENGTH_UNSET ? size - position : Math.min(dataSpec.length, size - position);
                opened = true;
                transferStarted(dataSpec);
                return remaining;
            } finally {
                // The open's entry is held only while opening; each read takes its own.
                entry.close();
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // Zero-length and exhausted reads return before entering the admission, so they still
            // answer after retire.
            if (length == 0) return 0;
            if (remaining == 0) return C.RESULT_END_OF_INPUT;
            RecordingAdmission.Entry entry = readAdmission.enter();
            if (entry == null || retired) {
                if (entry != null) entry.close();
                throw new IOException("Original preview source retired");
            }
            try {
                guard.check();
                // The int cast stays in range because the minimum includes the int length.
                int count = file.readAt(position, buffer, offset, (int) Math.min(length, remaining));
                if (count < 0) return C.RESULT_END_OF_INPUT;
                position += count;
                remaining -= count;
                bytesTransferred(count);
                return count;
            } finally {
                entry.close();
            }
        }

        @Override
        public Uri getUri() {
            // null until opened and again after close.
            return opened ? uri : null;
        }

        @Override
        public void close() {
            // transferEnded runs once per successful open, since opened is cleared first.
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }
}
