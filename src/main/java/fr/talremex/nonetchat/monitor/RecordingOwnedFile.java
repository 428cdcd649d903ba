package fr.talremex.nonetchat.monitor;

import android.content.Context;

import app.mp4.recording.FileClosure;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;

/**
 * The one file a local recording writes, or a preview or inspection reads. It must lie directly
 * in the app's NoNetChatRecordings/<account>/<fileId> folder, spelled in canonical form. A writer
 * claims it as a new file and may write at most byteLimit bytes; a reader verifies it and may read
 * at most byteLimit bytes. finish (writer) and release (both) close it.
 */
public final class RecordingOwnedFile {
    public final File file;
    public final String account;
    public final String fileId;
    public final boolean video;
    public final long byteLimit;
    public final int lock;
    public final boolean readOnly;
    public final long durationLimitMs;
    private FileChannel channel;
    private boolean closed;

    public RecordingOwnedFile(Context context, String account, String fileId, String path, boolean video,
            long byteLimit, int lock, boolean readOnly, long durationLimitMs) throws IOException {
        if (context == null || account == null || !account.matches("[0-9a-f]{64}") || fileId == null
                || !fileId.matches("[A-Za-z0-9_-]{24}") || path == null || byteLimit <= 0
                || byteLimit > 2_000_000_000L || lock < 0) {
            throw new IllegalArgumentException("Missing original recording file");
        }
        File folder = new File(new File(new File(context.getFilesDir(), "NoNetChatRecordings"), account), fileId);
        File requested = new File(path);
        // Only a canonical absolute path directly inside the recording's own folder is accepted.
        if (!requested.isAbsolute() || !folder.getCanonicalFile().equals(requested.getParentFile())
                || !requested.getCanonicalFile().equals(requested)) {
            throw new IOException("Foreign recording file");
        }
        this.file = requested;
        this.account = account;
        this.fileId = fileId;
        this.video = video;
        this.byteLimit = byteLimit;
        this.lock = lock;
        this.readOnly = readOnly;
        this.durationLimitMs = durationLimitMs;
    }

    /** Creates the file for writing; it must not exist yet. sourceName must name it. */
    public synchronized void claim(String sourceName) throws IOException {
        if (readOnly || channel != null || closed || !file.getPath().equals(sourceName)) {
            throw new IOException("Original recording file unavailable");
        }
        File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) throw new IOException("Recording folder unavailable");
        channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE_NEW, StandardOpenOption.READ,
                StandardOpenOption.WRITE);
    }

    /** Opens an existing, non-empty file of at most byteLimit bytes for reading. */
    public synchronized void verify(String fileName) throws IOException {
        if (channel != null || closed || !file.getPath().equals(fileName) || !file.isFile()
                || file.length() <= 0 || file.length() > byteLimit) {
            throw new IOException("Original closed recording unavailable");
        }
        channel = FileChannel.open(file.toPath(), StandardOpenOption.READ);
    }

    private FileChannel open() throws IOException {
        if (channel == null || closed) throw new IOException("Original recording file closed");
        return channel;
    }

    public synchronized long position() throws IOException {
        return open().position();
    }

    public synchronized long size() throws IOException {
        return open().size();
    }

    /** Appends at the current position; the file may not grow past byteLimit. */
    public synchronized int write(ByteBuffer buffer) throws IOException {
        FileChannel output = open();
        if (readOnly || output.position() + buffer.remaining() > byteLimit) {
            throw new IOException("Recording byte limit");
        }
        int total = 0;
        while (buffer.hasRemaining()) total += output.write(buffer);
        return total;
    }

    /** Overwrites bytes already written, at position. */
    public synchronized int writeAt(long position, ByteBuffer buffer) throws IOException {
        FileChannel output = open();
        if (readOnly || position < 0 || position + buffer.remaining() > output.size()) {
            throw new IOException("Recording rewrite outside the file");
        }
        int total = 0;
        while (buffer.hasRemaining()) total += output.write(buffer, position + total);
        return total;
    }

    /** Reads up to length bytes at position; -1 at the end of the file. */
    public synchronized int readAt(long position, byte[] target, int start, int length) throws IOException {
        FileChannel input = open();
        if (position < 0 || position >= Math.min(byteLimit, input.size())) return -1;
        int allowed = (int) Math.min(length, Math.min(byteLimit, input.size()) - position);
        return input.read(ByteBuffer.wrap(target, start, allowed), position);
    }

    /**
     * Closes a written file. A ready file is forced to storage and kept (durable); otherwise it is
     * deleted.
     */
    public synchronized FileClosure finish(boolean ready) {
        long bytes = 0;
        boolean durable = false;
        boolean certain = true;
        try {
            if (channel != null && !closed) {
                bytes = channel.size();
                if (ready) {
                    channel.force(true);
                    durable = true;
                }
                channel.close();
            }
        } catch (IOException error) {
            certain = false;
            durable = false;
            try {
                channel.close();
            } catch (IOException ignored) {
            }
        }
        closed = true;
        if (!durable && file.exists() && !readOnly && channel != null && !file.delete()) certain = false;
        return new FileClosure(true, certain, durable, bytes);
    }

    /** Closes the file without finishing it; keep leaves a read file in place. */
    public synchronized FileClosure release(boolean keep) {
        if (!readOnly) return finish(false);
        boolean certain = true;
        try {
            if (channel != null && !closed) channel.close();
        } catch (IOException error) {
            certain = false;
        }
        closed = true;
        return new FileClosure(certain, certain, keep, file.length());
    }
}
