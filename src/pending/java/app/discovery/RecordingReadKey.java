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

    public RecordingReadKey(String nonce, String file, String kind) {
        this.nonce = nonce;
        this.file = file;
        this.kind = kind;
    }

    /**
     * Serialised with version 3 and renamed keys: nonce becomes requestToken, file becomes fileId
     * and kind becomes recordingKind.
     */
    public Map toMap() {
        return b5.x_2.X(new a5.f_2[]{
                new a5.f_2("version", 3),
                new a5.f_2("requestToken", nonce),
                new a5.f_2("fileId", file),
                new a5.f_2("recordingKind", kind)
        });
    }

    /**
     * Needs an exact match on "audioVideo". RecordingPreview.toMap adds texture id and frame size
     * only when this is true.
     */
    public boolean isAudioVideo() {
        return p5.i_2.a(kind, "audioVideo");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RecordingReadKey that)) return false;
        if (!p5.i_2.a(this.nonce, that.nonce)) return false;
        if (!p5.i_2.a(this.file, that.file)) return false;
        if (!p5.i_2.a(this.kind, that.kind)) return false;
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
