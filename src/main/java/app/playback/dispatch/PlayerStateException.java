/*
 * Lets a codec IllegalStateException be raised as a MediaCodecDecoderException, with the codec
 * info handed to the superclass.
 */
package app.playback.dispatch;

import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

/**
 * Wraps an IllegalStateException together with the given MediaCodecInfo.
 */
public final class PlayerStateException extends MediaCodecDecoderException {
    public PlayerStateException(IllegalStateException illegalStateException, MediaCodecInfo video) {
        super(illegalStateException, video);
    }
}
