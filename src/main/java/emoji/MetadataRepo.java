package emoji;

import android.graphics.Typeface;

import java.nio.ByteBuffer;

/**
 * The emoji metadata that DispatchTask (app.playback.dispatch) kind 4 builds: the emoji font's
 * typeface with its metadata. emoji2, which indexes the metadata, is not served: this keeps both.
 */
public final class MetadataRepo {
    public final Typeface typeface;
    public final ByteBuffer metadata;

    public MetadataRepo(Typeface typeface, ByteBuffer metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
