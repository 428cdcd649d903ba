package app.mp4.recording;

/**
 * The tracks a ClosedInspection read, through the same catalogue as InspectOutput.
 */
public final class InspectionResult {
    public final AudioTrackInfo tracks;

    public InspectionResult(AudioTrackInfo tracks) {
        this.tracks = tracks;
    }

    public static InspectionResult read(long length, boolean video, BoxParser parser, CancelCheck check) throws java.io.IOException {
        return new InspectionResult(TrackCatalogue.read(length, video, parser.reader, new PreviewCallback(3, check)));
    }
}
