/*
 * Immutable key naming a recording by nonce, file and kind, with value equality over all three
 * fields.
 */
package app.discovery;

import java.util.Map;

public final class RecordingReadKey {
    public final String nonce;
    public final String file;
    public final String kind;

    /** The nonce and file under the names of a preview's query map (playerToken, fileId). */
    public final String playerToken;
    public final String fileId;
    public RecordingReadKey(String nonce, String file, String kind) {
        this.nonce = nonce;
        this.file = file;
        this.kind = kind;
        this.playerToken = nonce;
        this.fileId = file;
    }
    /** Same as isAudioVideo: the recording has a video track. */
    public boolean hasVideo() {
        return isAudioVideo();
    }

    /**
     * Serialised with version 3 and renamed keys: nonce becomes requestToken, file becomes fileId
     * and kind becomes recordingKind.
     */
    public Map toMap() {
        return kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{
                new kotlin.Pair("version", 3),
                new kotlin.Pair("requestToken", nonce),
                new kotlin.Pair("fileId", file),
                new kotlin.Pair("recordingKind", kind)
        });
    }

    /**
     * Needs an exact match on "audioVideo". RecordingPreview.toMap adds texture id and frame size
     * only when this is true.
     */
    public boolean isAudioVideo() {
        return kotlin.jvm.internal.Intrinsics.areEqual(kind, "audioVideo");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecordingReadKey that)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.nonce, that.nonce)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.file, that.file)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.kind, that.kind)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = nonce.hashCode();
        result = 31 * result + file.hashCode();
        result = 31 * result + kind.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The printed label reads OwnedRecordingReadKey rather than the class name.
        return "OwnedRecordingReadKey(nonce=" +
                nonce +
                ", file=" +
                file +
                ", kind=" +
                kind +
                ")";
    }
}
