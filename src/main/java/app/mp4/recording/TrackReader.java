package app.mp4.recording;

import java.io.IOException;

/**
 * A reader of a closed recording that owns its source: open, then the tracks (sampleCount tracks,
 * the format of each by sampleAt), then the samples in file order once each track is selected by
 * seek; getEndTime is the current sample's time, getStartTime its size and getCurrentIndex its
 * track (all -1 at the end), and isAtEnd steps to the next sample, false when none is left. close
 * releases the source; isReleased tells whether it has been released.
 */
public interface TrackReader {
    void open();

    int sampleCount();

    Sample sampleAt(int index);

    long getStartTime();

    long getEndTime();

    boolean isAtEnd();

    void close() throws IOException;

    boolean isReleased();

    int getCurrentIndex();

    void seek(int trackIndex);
}
