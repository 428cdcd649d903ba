package app.platform;

import android.os.Looper;

import app.discovery.LocalMediaPlugin;
import app.discovery.RecordingBinding;
import app.mp4.recording.RecordingSession;
import app.mp4.recording.SeekableSink;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import java.io.IOException;
import java.nio.ByteBuffer;

import lombok.SneakyThrows;

/**
 * The recording's hold on its platform side. Kind 15 ties a recording binding to the local media
 * plugin that made it and tells whether its recording purpose is still current there. Kind 17 is
 * the output file of a recording session: every write first checks that the session still holds
 * that file (a stopped session's muxer writes its last fragments after the session retired).
 */
public final class MainThread implements SeekableSink {
    public final int kind;
    /** Kind 15: the LocalMediaPlugin. Kind 17: the RecordingSession. */
    public final Object receiver;
    /** Kind 15: the RecordingBinding. */
    public final Object owner;
    /** Kind 17: the RecordingOwnedFile written to. */
    public final Object file;

    public MainThread(Object receiver, Object owner, int kind, boolean unused) {
        this.kind = kind;
        this.receiver = receiver;
        this.owner = owner;
        this.file = null;
    }

    public MainThread(int kind, Object receiver, Object file) {
        this.kind = kind;
        this.receiver = receiver;
        this.owner = null;
        this.file = file;
    }

    public static boolean isPlatformThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** isPlatformThread under the name RecordingPolicy's confirmation task uses. */
    public static boolean isOnMainThread() {
        return isPlatformThread();
    }

    /** isCurrent under the name RecordingPolicy's confirmation task uses. */
    public boolean isAvailable() {
        return isCurrent();
    }

    /**
     * Kind 15: on the platform thread, the plugin is still attached to the engine the binding was
     * made for (same messenger and attach count) and still holds the binding's media owner. Kind
     * 17: the session is still active.
     */
    public boolean isCurrent() {
        if (kind == 17) {
            return ((RecordingSession) receiver).isActive();
        }
        if (!isPlatformThread()) {
            return false;
        }
        LocalMediaPlugin plugin = (LocalMediaPlugin) receiver;
        RecordingBinding binding = (RecordingBinding) owner;
        return plugin.messenger == binding.messenger
                && plugin.attachCount == binding.sessionId
                && plugin.owner == binding.owner;
    }

    private RecordingOwnedFile output() throws IOException {
        if (((RecordingSession) receiver).outputFile != file) {
            throw new IOException("Original recording file released");
        }
        return (RecordingOwnedFile) file;
    }

    @SneakyThrows
    @Override
    public long position() {
        return output().position();
    }

    @SneakyThrows
    @Override
    public long size() {
        return output().size();
    }

    @SneakyThrows
    @Override
    public int write(ByteBuffer buffer) {
        return output().write(buffer);
    }

    @SneakyThrows
    @Override
    public int writeAt(long position, ByteBuffer buffer) {
        return output().writeAt(position, buffer);
    }
}
