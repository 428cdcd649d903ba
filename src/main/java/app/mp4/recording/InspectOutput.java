package app.mp4.recording;



import com.valsaza.webrtc.record.RecordingCloseGate;

import app.common.CapturedArgs;
import app.discovery.RecordingController;
import app.discovery.RecordingReadIntent;
import app.discovery.RecordingReadKey;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Inspects one closed local recording: the file at its canonical path must hold exactly the
 * granted bytes with the granted SHA-256, and read back through the recording readers as one AAC
 * track (plus, for audio with video, one AVC track) whose samples advance. The result carries the tracks and the hash once the
 * inspection has passed; completion closes the inspection.
 */
public final class InspectOutput implements RecordingCloseGate.Attempt {
    public final String canonicalPath;
    public final long knownLength;
    public final boolean hasVideo;
    public final byte[] knownSha256;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final CompletableFuture<RecordingResult> resultFuture = new CompletableFuture<>();
    public final AtomicBoolean failed = new AtomicBoolean();
    public final AtomicBoolean closing = new AtomicBoolean();
    // 0 = idle, 1 = running, 2 = done
    public final AtomicInteger state = new AtomicInteger();
    public final RecordingCloseGate closeGate = new RecordingCloseGate(this);
    public volatile AudioTrackInfo info;
    public volatile String sha256;
    public volatile RecordingResult cachedResult;
    public volatile RecordingOwnedFile recordingFile;

    public InspectOutput(String canonicalPath, long knownLength, boolean hasVideo, byte[] knownSha256) {
        if (canonicalPath == null || knownLength <= 0 || knownLength > 2_000_000_000L
                || knownSha256 == null || knownSha256.length != 32) {
            throw new IllegalArgumentException("Missing original closed recording intent");
        }
        this.canonicalPath = canonicalPath;
        this.knownLength = knownLength;
        this.hasVideo = hasVideo;
        this.knownSha256 = knownSha256.clone();
    }

    /**
     * Starts the inspection once; later calls get the same future. request holds the controller,
     * the file grant and the call's key: the file must be the recording's own, in the grant's
     * account folder under the key's file id.
     */
    public CompletableFuture<RecordingResult> start(CapturedArgs request) {
        if (!state.compareAndSet(0, 1)) return resultFuture;
        try {
            RecordingController controller = (RecordingController) request.first;
            RecordingReadIntent grant = (RecordingReadIntent) request.second;
            RecordingReadKey key = (RecordingReadKey) request.third;
            recordingFile = new RecordingOwnedFile(controller.context, grant.account, key.file, canonicalPath,
                    hasVideo, grant.budget, grant.descriptor, true, 0L);
            executor.execute(this::inspect);
        } catch (IOException | RuntimeException error) {
            failed.set(true);
            RecordingOwnedFile owned = recordingFile;
            if (owned != null) owned.release(true);
            state.set(2);
            resultFuture.complete(currentResult());
        }
        return resultFuture;
    }

    private void inspect() {
        try {
            File file = new File(canonicalPath);
            recordingFile.verify(canonicalPath);
            if (!file.getCanonicalPath().equals(canonicalPath) || !file.isFile() || file.length() != knownLength) {
                throw new IOException("Original closed recording changed");
            }
            byte[] first = digest(file);
            if (!MessageDigest.isEqual(first, knownSha256)) {
                throw new IOException("Original closed recording hash changed");
            }
            AudioTrackInfo tracks = readTracks(file);
            // The file is hashed again, so a file that changed while it was read fails.
            byte[] second = digest(file);
            if (!MessageDigest.isEqual(first, second)) {
                throw new IOException("Recording changed during inspection");
            }
            info = tracks;
            sha256 = String.format(Locale.ROOT, "%064x", new BigInteger(1, second));
        } catch (Throwable error) {
            failed.set(true);
        }
        RecordingOwnedFile owned = recordingFile;
        if (owned != null && !owned.release(true).released) failed.set(true);
        state.set(2);
        resultFuture.complete(currentResult());
    }

    private byte[] digest(File file) throws IOException {
        try (InputStream stream = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            long total = 0;
            for (int count; (count = stream.read(buffer)) >= 0; ) {
                total += count;
                if (closing.get() || total > knownLength) throw new IOException("Original closed recording retired");
                digest.update(buffer, 0, count);
            }
            if (total != knownLength) throw new IOException("Original closed recording size changed");
            return digest.digest();
        } catch (java.security.NoSuchAlgorithmException error) {
            throw new IOException(error);
        }
    }

    /**
     * Reads the tracks through the project's own readers (the recording's fragmented MP4, or
     * Media3's extractor for another layout), over the owned file, stopping once closing is set.
     */
    private AudioTrackInfo readTracks(File file) throws IOException {
        PreviewCallback guard = new PreviewCallback(2, this);
        RecordingReader reader = new RecordingReader(new PreviewDataSource(recordingFile, knownLength, guard), 1);
        try {
            reader.open();
            return TrackCatalogue.read(knownLength, hasVideo, reader, guard);
        } finally {
            reader.close();
        }
    }

    /** Released once the inspection has ended; tracks and hash only while it has not failed. */
    public RecordingResult currentResult() {
        RecordingResult closed = cachedResult;
        if (closed != null) return closed;
        boolean done = state.get() == 2;
        boolean hasFailed = failed.get();
        return new RecordingResult(done, hasFailed, done && !hasFailed ? info : null, done && !hasFailed ? sha256 : null);
    }

    /** Ends the inspection; the future completes with the result once it has closed. */
    public CompletableFuture<RecordingResult> completion() {
        CompletableFuture<RecordingResult> finished = new CompletableFuture<>();
        closeGate.close(new SessionCallback(this, finished, 0));
        return finished;
    }

    @Override
    public void close() throws InterruptedException {
        closing.set(true);
        executor.shutdown();
        executor.awaitTermination(Long.MAX_VALUE, java.util.concurrent.TimeUnit.MILLISECONDS);
        if (state.compareAndSet(0, 2) || state.get() != 2) failed.set(true);
        cachedResult = new RecordingResult(true, failed.get(), failed.get() ? null : info, failed.get() ? null : sha256);
    }

    @Override
    public boolean released() {
        return cachedResult != null;
    }
}
