package app.mp4.recording;

import fr.talremex.nonetchat.monitor.RecordingOwnedFile;

import java.io.IOException;

/**
 * The closed recording file of a ClosedInspection: its owned file, first prepared for reads up to
 * a size limit.
 */
public abstract class InspectedFile {
    public final RecordingOwnedFile owned;

    protected InspectedFile(RecordingOwnedFile owned) {
        this.owned = owned;
    }

    public abstract void prepare(long sizeLimit) throws IOException;
}
