/*
 * Test setup, not a test: Robolectric's ShadowAudioTrack takes byte writes only, so a write of
 * 16-bit samples returns 0. This shadow accepts them as a device would and keeps the samples last
 * written, so that a test can see the tone that the finding code plays.
 */
package app.discovery;

import java.util.Arrays;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(android.media.AudioTrack.class)
public class PcmTrackShadow extends ShadowAudioTrack {
    static volatile short[] lastWritten;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        lastWritten = Arrays.copyOfRange(data, offset, offset + size);
        return size;
    }
}
