package app.mp4.recording;

import java.io.IOException;

/**
 * The track catalogue of an opened closed recording: one AAC track (plus, when video is enabled,
 * one AVC track), each with a positive duration and format, whose samples are read through once
 * in file order; each track needs at least two samples with advancing times. guard is checked
 * before every step, so a retired preview stops the read.
 */
public final class TrackCatalogue {
    private TrackCatalogue() {
    }

    public static AudioTrackInfo read(long bytes, boolean videoEnabled, TrackReader reader, PreviewCallback guard)
            throws IOException {
        guard.check();
        int trackCount = reader.sampleCount();
        if (trackCount != (videoEnabled ? 2 : 1)) throw new IOException("Original preview track count changed");
        int audioIndex = -1;
        int videoIndex = -1;
        Sample audio = null;
        Sample video = null;
        for (int index = 0; index < trackCount; index++) {
            Sample format = reader.sampleAt(index);
            if ("audio/mp4a-latm".equals(format.mimeType) && audio == null) {
                audioIndex = index;
                audio = format;
            } else if ("video/avc".equals(format.mimeType) && videoEnabled && video == null) {
                videoIndex = index;
                video = format;
            } else {
                throw new IOException("Unexpected preview track");
            }
        }
        if (audio == null || videoEnabled != (video != null)) throw new IOException("Missing preview track");
        if (audio.durationUs <= 0 || audio.sampleRate <= 0 || audio.channelCount <= 0
                || (video != null && (video.durationUs <= 0 || video.width <= 0 || video.height <= 0))) {
            throw new IOException("Invalid preview track format");
        }
        for (int index = 0; index < trackCount; index++) reader.seek(index);
        // Count, first, second and last sample time per track.
        long[][] times = new long[trackCount][];
        for (int index = 0; index < trackCount; index++) times[index] = new long[] {0, -1, -1, -1};
        while (true) {
            guard.check();
            int track = reader.getCurrentIndex();
            if (track < 0) break;
            long time = reader.getEndTime();
            if (track >= trackCount || time < 0 || reader.getStartTime() <= 0) throw new IOException("Invalid preview sample");
            long[] entry = times[track];
            if (entry[0] > 0 && time < entry[3]) throw new IOException("Preview samples out of order");
            if (entry[0] == 0) entry[1] = time;
            else if (entry[0] == 1) entry[2] = time;
            entry[3] = time;
            entry[0]++;
            if (!reader.isAtEnd()) break;
        }
        for (long[] entry : times) {
            if (entry[0] < 2 || entry[2] <= entry[1]) throw new IOException("Missing preview samples");
        }
        long[] sound = times[audioIndex];
        long[] picture = videoIndex >= 0 ? times[videoIndex] : new long[4];
        return new AudioTrackInfo(bytes, audio.durationUs, audio.sampleRate, audio.channelCount,
                sound[1], sound[2], sound[3], (int) picture[0], picture[1], picture[2], picture[3],
                video != null ? video.width : 0, video != null ? video.height : 0);
    }
}
