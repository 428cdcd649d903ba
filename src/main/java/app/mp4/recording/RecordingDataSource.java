package app.mp4.recording;

import com.valsaza.webrtc.record.RecordingAdmission;

import java.io.IOException;

/**
 * Random-access bytes of a closed recording. Every read holds an entry of admission, so whoever
 * retires it can wait (drain) until no read is left; close stops later reads.
 */
public abstract class RecordingDataSource {
    public final RecordingAdmission admission = new RecordingAdmission();

    /** Size of the recording in bytes. */
    public abstract long getSize() throws IOException;

    /** Reads up to length bytes at position into target[start..]; the count read, or -1 at the end. */
    public abstract int readAt(long position, byte[] target, int start, int length) throws IOException;

    public abstract void close();
}
