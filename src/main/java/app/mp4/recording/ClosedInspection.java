package app.mp4.recording;

import com.valsaza.webrtc.record.RecordingCloseGate;

import readers.ReaderFactory;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One inspection of a closed recording as DispatchTask (app.playback.dispatch) kind 9 runs it (the
 * other version's twin of InspectOutput.inspect): state 2 is ready to run, 3 running; the file must
 * hash to closedHash before and after its tracks are read. Nothing in the tree constructs that
 * kind: this is its payload type; cancellation, release and the close gate are the subclass's.
 */
public abstract class ClosedInspection {
    public final AtomicInteger state = new AtomicInteger();
    public final AtomicBoolean failed = new AtomicBoolean();
    public InspectedFile file;
    public long sizeLimit;
    public long length;
    public byte[] closedHash;
    /** Whether the video track is read too. */
    public boolean trackOptions;
    public ReaderFactory readerFactory;
    public RecordingReader reader;
    public BoxParser parser;
    public InspectionResult inspection;
    public byte[] inspectedHash;
    public RecordingCloseGate closeGate;

    /** Throws once the inspection is cancelled. */
    public abstract void checkNotCancelled() throws IOException;

    public abstract void releaseResources();

    /** The close gate's completion (CloseAction kind 0). */
    public abstract void onClosed(Exception error, boolean released);
}
