/*
 * Holds a media3 metadata entry that carries a single presentation time in microseconds. Equality
 * and hashing depend only on that value.
 */
package app.media.metadata;

import androidx.media3.common.Metadata;

import com.google.common.primitives.Longs;

public final class ThumbnailMetadata implements Metadata.Entry {

    public final long presentationTimeUs;

    public ThumbnailMetadata(long presentationTimeUs) {
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class and an equal presentationTimeUs.
        return obj != null && ThumbnailMetadata.class == obj.getClass() && this.presentationTimeUs == ((ThumbnailMetadata) obj).presentationTimeUs;
    }

    @Override
    public final int hashCode() {
        // Uses the same 527 seed as MotionPhotoMetadata with one field; for example, a
        // presentationTimeUs of 5 gives 5 + 527 = 532.
        return Longs.hashCode(this.presentationTimeUs) + 527;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ThumbnailMetadata: presentationTimeUs=");
        sb.append(this.presentationTimeUs);
        return sb.toString();
    }
}
