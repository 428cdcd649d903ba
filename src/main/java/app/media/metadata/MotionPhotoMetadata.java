/*
 * Holds a media3 metadata entry that records where the photo and video parts of a motion photo
 * start and how large they are, plus the photo's presentation timestamp in microseconds. The entry
 * is immutable: all five fields are final and set once in the constructor. Equality compares every
 * field, and hashCode mixes all five with the usual 31-multiplier scheme, so equal entries hash
 * alike. toString lists the fields in constructor order, which suits logs.
 */
package app.media.metadata;

import androidx.media3.common.Metadata;

import com.google.common.primitives.Longs;

public final class MotionPhotoMetadata implements Metadata.Entry {

    public final long photoPresentationTimestampUs;
    public final long photoSize;
    public final long photoStartPosition;
    public final long videoSize;
    public final long videoStartPosition;

    /**
     * The arguments come in field order: photo start, photo size, photo timestamp, video start,
     * video size.
     */
    public MotionPhotoMetadata(long photoStartPosition, long photoSize, long photoPresentationTimestampUs, long videoStartPosition, long videoSize) {
        this.photoStartPosition = photoStartPosition;
        this.photoSize = photoSize;
        this.photoPresentationTimestampUs = photoPresentationTimestampUs;
        this.videoStartPosition = videoStartPosition;
        this.videoSize = videoSize;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares exact classes, so instances of any other class, even ones holding the same
        // values, are unequal.
        if (obj == null || MotionPhotoMetadata.class != obj.getClass()) {
            return false;
        }
        MotionPhotoMetadata motionPhotoMetadata = (MotionPhotoMetadata) obj;
        return this.photoStartPosition == motionPhotoMetadata.photoStartPosition && this.photoSize == motionPhotoMetadata.photoSize && this.photoPresentationTimestampUs == motionPhotoMetadata.photoPresentationTimestampUs && this.videoStartPosition == motionPhotoMetadata.videoStartPosition && this.videoSize == motionPhotoMetadata.videoSize;
    }

    @Override
    public final int hashCode() {
        int photoStartHash = Longs.hashCode(this.photoStartPosition);
        // Seeds with 527 (17 times 31) and then multiplies by 31 before adding each field's Longs
        // hash. With all fields 0, the result is 527·31⁴ = 486695567.
        return Longs.hashCode(this.videoSize) + ((Longs.hashCode(this.videoStartPosition) + ((Longs.hashCode(this.photoPresentationTimestampUs) + ((Longs.hashCode(this.photoSize) + ((photoStartHash + 527) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Motion photo metadata: photoStartPosition=");
        sb.append(this.photoStartPosition);
        sb.append(", photoSize=");
        sb.append(this.photoSize);
        sb.append(", photoPresentationTimestampUs=");
        sb.append(this.photoPresentationTimestampUs);
        sb.append(", videoStartPosition=");
        sb.append(this.videoStartPosition);
        sb.append(", videoSize=");
        sb.append(this.videoSize);
        return sb.toString();
    }
}
