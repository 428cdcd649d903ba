package encoder;

/**
 * An encoder that an AudioCaptureTask writes its PCM chunks to.
 */
public interface AudioEncoder {
    void start() throws Exception;

    void write(byte[] chunk) throws Exception;
}
