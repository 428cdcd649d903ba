package app.mp4.recording;

import java.nio.ByteBuffer;

/**
 * Output of the recording channel: appends at the current position or writes at a given offset.
 */
public interface SeekableSink {
    int write(ByteBuffer data);

    /**
     * Callers require that position() is unchanged afterwards.
     */
    int writeAt(long position, ByteBuffer data);

    long position();

    long size();
}
