package app.mp4.recording;

/**
 * Parses a recording's boxes through its reader before the tracks are read (ClosedInspection):
 * opening the reader reads the recording's metadata.
 */
public final class BoxParser {
    public final TrackReader reader;
    public final int mode;

    public BoxParser(TrackReader reader, int mode) {
        this.reader = reader;
        this.mode = mode;
    }

    public void parseAll() {
        this.reader.open();
    }
}
