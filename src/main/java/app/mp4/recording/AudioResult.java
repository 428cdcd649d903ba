package app.mp4.recording;

/**
 * Snapshot of one recording preview: released and failed flags, the player state, the inspected
 * track, the texture id (-1 without one) and the lowercase hex SHA-256 of the previewed file.
 */
public final class AudioResult {
    public final boolean released;
    public final boolean failed;
    public final PreviewState playback;
    public final AudioTrackInfo info;
    public final long textureId;
    public final String sha256;

    public AudioResult(boolean released, boolean failed, PreviewState playback, AudioTrackInfo info, long textureId,
            String sha256) {
        this.released = released;
        this.failed = failed;
        this.playback = playback;
        this.info = info;
        this.textureId = textureId;
        this.sha256 = sha256;
    }

    /** A failed preview, or one whose player reports a failure. */
    public boolean getHasError() {
        return failed || (playback != null && playback.failed);
    }
}
