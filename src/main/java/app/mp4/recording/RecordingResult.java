package app.mp4.recording;

/**
 * Result of inspecting one closed recording: released and failed flags, the inspected tracks and
 * the lowercase hex SHA-256 of the file, both null until the inspection has passed.
 */
public final class RecordingResult {
    public final boolean released;
    public final boolean failed;
    public final AudioTrackInfo info;
    public final String sha256;

    public RecordingResult(boolean released, boolean failed, AudioTrackInfo info, String sha256) {
        this.released = released;
        this.failed = failed;
        this.info = info;
        this.sha256 = sha256;
    }
}
