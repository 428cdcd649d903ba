/*
 * Does background work for a preview session, chosen by kind. Kind 0 runs when the recording
 * surface goes away: it stops playback, detaches the surface and aborts. Any other kind runs only
 * once the session moves from state 2 to 3. It checks the file and its hash, reads the track
 * catalogue, hashes again, and then hands player setup to the platform thread.
 */
package app.mp4.recording;

import checksum.ChecksumReader;

import androidx.media3.exoplayer.ExoPlayer;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

public final class PreviewTask implements Runnable {
    public final PreviewSession session;
    public final int kind;

    public PreviewTask(PreviewSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void run() {
        PreviewSession session = this.session;
        switch (kind) {
            case 0:
                session.closing.set(true);
                try {
                    if (session.previewPlayer != null) {
                        PreviewPlayer player = session.previewPlayer;
                        player.checkLooper();
                        player.recording.retire();
                        ExoPlayer exoPlayer = player.player;
                        // A retired player is skipped, because PreviewStep's release may already
                        // have started.
                        if (exoPlayer != null && !player.retired) {
                            exoPlayer.setPlayWhenReady(false);
                            player.player.setVideoSurface(null);
                        }
                    }
                } catch (Throwable error) { try { session.failed.set(true); } finally { session.abort(); } return; }
                session.abort();
                break;
            default:
                // compareAndSet lets only one run leave state 2. A repeat or late run does
                // nothing.
                if (!session.state.compareAndSet(2, 3)) { break; }
                try {
                    session.ensureActive();
                    session.recordingFile.verify(session.fileName);
                    session.ensureActive();
                    byte[] first = ChecksumReader.digest(
                            session.recordingFile, session.maxBytes, new PreviewCallback(1, session));
                    // Timing-safe comparison against the stored key, done before the file is
                    // parsed.
                    if (!MessageDigest.isEqual(first, session.key)) {
                        throw new IOException("Original preview hash changed");
                    }
                    session.previewSource =
                            new PreviewDataSource(
                                    session.recordingFile, session.maxBytes, new PreviewCallback(1, session));
                    session.previewExtractor = new RecordingReader(session.previewSource, 1);
                    session.previewExtractor.open();
                    session.ensureActive();
                    session.previewTrack =
                            TrackCatalogue.read(
                                    session.maxBytes,
                                    session.videoEnabled,
                                    session.previewExtractor,
                                    new PreviewCallback(1, session));
                    // track duration rounded up to whole milliseconds
                    if ((session.previewTrack.durationUs - 1L) / 1000L + 1L != session.maxDurationMs) {
                        throw new IOException("Original preview catalogue timeline changed");
                    }
                    // A second hash proves the file did not change while the catalogue was read.
                    byte[] second =
                            ChecksumReader.digest(
                                    session.recordingFile, session.maxBytes, new PreviewCallback(1, session));
                    if (!MessageDigest.isEqual(first, second)) {
                        throw new IOException("Preview changed during inspection");
                    }
                    // Hex of the digest, read as unsigned and zero-padded to at least 64 digits.
                    session.outputPath =
                            String.format(Locale.ROOT, "%064x", new BigInteger(1, second));
                    session.release();
                    session.ensureActive();
                    // Admission stays held until the posted setup step completes.
                    // PreviewCompletion kind 1 then releases it.
                    session.postToPlatform(new PreviewStep(session, 2))
                            .whenComplete(new PreviewCompletion(session, 1));
                } catch (Throwable error) {
                    session.failed.set(true);
                    // On failure, admission is released here, because the completion that would
                    // release it was never attached.
                    session.releaseAdmission();
                    session.abort();
                }
        }
    }
}
