/*
 * An open handle on the installed APK file that InstalledAppProvider serves. Reads take an
 * absolute offset, so the reads of one request never depend on a shared file position; the stream
 * is kept so that the provider can fstat its descriptor and close it when the request ends.
 */
package app.discovery;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class ApkReader {
    public final FileInputStream stream;

    public ApkReader(FileInputStream stream) {
        this.stream = stream;
    }

    /**
     * Fills buffer from offset on and returns the number of bytes read, which is less than the
     * buffer's length only when the file ends first.
     */
    public final int readAt(long offset, byte[] buffer) throws IOException {
        FileChannel channel = this.stream.getChannel();
        ByteBuffer target = ByteBuffer.wrap(buffer);
        int total = 0;
        while (target.hasRemaining()) {
            int count = channel.read(target, offset + total);
            if (count < 0) {
                break;
            }
            total += count;
        }
        return total;
    }

    public final int read(long offset, byte[] buffer) throws IOException {
        return readAt(offset, buffer);
    }
}
