package helpers;

import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;

/**
 * Helpers of DispatchTask (app.playback.dispatch) kind 4's emoji font load.
 */
public final class MiscUtils {
    private MiscUtils() {
    }

    /** A trace section name, cut to the 127 characters Trace allows. */
    public static String traceName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }

    /**
     * The emoji metadata of a mapped emoji font. emoji2's reader of the font's metadata table is
     * not served: the mapped font is kept whole, read from its start.
     */
    public static ByteBuffer parseMetadata(MappedByteBuffer buffer) {
        ByteBuffer metadata = buffer.duplicate();
        metadata.rewind();
        return metadata;
    }
}
