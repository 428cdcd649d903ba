package readers;

/**
 * The reader factory a ClosedInspection (app.mp4.recording) holds; its readers are the
 * RecordingReader of the inspected file.
 */
public final class ReaderFactory {
}
