/*
 * Bounds and guards the reads of an owned recording file: getSize refuses a file grown past
 * maxBytes, and each readAt runs its guard check under an admission entry, so a closer can drain
 * reads still in progress.
 */
package app.mp4.recording;

import com.valsaza.webrtc.record.RecordingAdmission;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import java.io.IOException;

/** The owned recording file read for a preview: at most maxBytes, each read checked by guard. */
public final class PreviewDataSource extends RecordingDataSource {
    public final RecordingOwnedFile file;
    public final long maxBytes;
    public final PreviewCallback guard;
    private volatile boolean closed;

    public PreviewDataSource(RecordingOwnedFile file, long maxBytes, PreviewCallback guard) {
        if (file == null || maxBytes <= 0 || guard == null) {
            throw new IllegalArgumentException("Missing original closed source");
        }
        this.file = file;
        this.maxBytes = maxBytes;
        this.guard = guard;
    }

    @Override
    public long getSize() throws IOException {
        long size = file.size();
        if (size > maxBytes) throw new IOException("Original closed recording too large");
        return size;
    }

    @Override
    public int readAt(long position, byte[] target, int start, int length) throws IOException {
        // The closed flag is tested only after entering, and a refused read releases its entry at
        // once, so drain never waits on a read that will not run.
        RecordingAdmission.Entry entry = admission.enter();
        if (entry == null || closed) {
            if (entry != null) entry.close();
            throw new IOException("Original closed source retired");
        }
        try {
            guard.check();
            return file.readAt(position, target, start, length);
        } finally {
            // Released even when the guard check or the file read throws.
            entry.close();
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
