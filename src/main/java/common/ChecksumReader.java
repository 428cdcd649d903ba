package common;

import app.mp4.recording.CancelCheck;
import app.mp4.recording.InspectedFile;
import app.mp4.recording.PreviewCallback;

import emoji.MetadataRepo;

import java.io.IOException;

/**
 * Two roles under one name in DispatchTask (app.playback.dispatch): the callback of an emoji font
 * load (kind 4: onLoaded with the metadata, or onFailed), and the SHA-256 of a closed recording's
 * first bytes (kind 9).
 */
public interface ChecksumReader {
    void onLoaded(MetadataRepo metadata);

    void onFailed(Throwable failure);

    /** SHA-256 of the file's bytes (at most length), through the recording checksum reader. */
    static byte[] computeHash(InspectedFile file, long length, CancelCheck check) throws IOException {
        return checksum.ChecksumReader.digest(file.owned, length, new PreviewCallback(3, check));
    }
}
