/*
 * Its only callback returns at once, ignoring the frame's timestamps, format and media format.
 */
package app.playback.dispatch;

import android.media.MediaFormat;

import androidx.media3.common.Format;

/**
 * A {@link FrameMetadataListener} that does nothing.
 */
public final class NoopFrameMetadataListener implements FrameMetadataListener {
    @Override
    public final void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, MediaFormat mediaFormat) {}
}
