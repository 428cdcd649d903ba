package checksum;

import app.mp4.recording.PreviewCallback;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256 of an owned recording file of at most maxBytes, read in blocks, each checked by guard. */
public final class ChecksumReader {
    private ChecksumReader() {}

    public static byte[] digest(RecordingOwnedFile file, long maxBytes, PreviewCallback guard) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException error) {
            throw new IOException(error);
        }
        long size = file.size();
        if (size <= 0 || size > maxBytes) throw new IOException("Original closed recording size changed");
        byte[] buffer = new byte[64 * 1024];
        long position = 0;
        while (position < size) {
            guard.check();
            int count = file.readAt(position, buffer, 0, (int) Math.min(buffer.length, size - position));
            if (count <= 0) throw new IOException("Original closed recording truncated");
            digest.update(buffer, 0, count);
            position += count;
        }
        // A file that grew while it was read is refused.
        if (file.size() != size) throw new IOException("Original closed recording size changed");
        return digest.digest();
    }
}
