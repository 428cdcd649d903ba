/*
 * Owns one ExoPlayer used to preview a recording and turns its playback into PreviewState
 * snapshots. Every method runs on the given looper. updateState checks the decoded formats against
 * the expected track info, and any mismatch latches a failure. It then settles readyFuture and any
 * pendingResult with a state or an error. Release and construction are done by PreviewStep, which
 * sets retired and released.
 */
package app.mp4.recording;

import android.content.Context;
import android.os.Looper;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

public final class PreviewPlayer {
    public final Context context;
    public final Looper looper;
    public final PreviewCallback owner;
    public final AudioTrackInfo config;
    public final boolean hasVideo;
    public final RendererFactory rendererFactory;
    public final RecordingWriter recording;
    /**
     * volatile because a new snapshot replaces the old one, and other threads may read it.
     */
    public volatile PreviewState state;
    /**
     * Makes the failure side effects in updateState run once, however many updates follow.
     */
    public boolean errorReported;
    public boolean failed;
    public boolean started;
    public boolean rendererUncertain;
    public boolean released;
    /**
     * Set once teardown begins. From then on updateState stops reading the player and publishes an
     * idle state.
     */
    public boolean retired;
    public boolean ended;
    public ExoPlayer player;
    /**
     * One-shot future. It is completed with the next ready state or error, then cleared.
     */
    public CompletableFuture pendingResult;
    public final CompletableFuture readyFuture = new CompletableFuture();

    public PreviewPlayer(Context context, Looper looper, RecordingWriter recording, AudioTrackInfo config, boolean hasVideo, PreviewCallback owner) {
        if (context == null || looper == null || recording == null || config == null) {
            throw new IllegalArgumentException("Missing original native preview");
        }
        this.context = context;
        this.looper = looper;
        this.recording = recording;
        this.config = config;
        this.hasVideo = hasVideo;
        this.owner = owner;
        rendererFactory = new RendererFactory(new DefaultRenderersFactory(context));
        state = new PreviewState(false, false, false, false, false, 0L, config.durationUs, 0L);
    }

    public void updateState() {
        checkLooper();
        boolean ready = false;
        long elapsed = 0;
        if (player != null && !retired) {
            int playerState = player.getPlaybackState();
            // 3 and 4 are the player's ready and ended states
            if (playerState == 3 || playerState == 4) {
                Format audio = player.getAudioFormat();
                if (audio != null) {
                    // Audio must be AAC LATM at exactly the expected rate and channel count. A
                    // mismatch fails the preview rather than waiting.
                    if ("audio/mp4a-latm".equals(audio.sampleMimeType)
                            && audio.sampleRate == config.sampleRate
                            && audio.channelCount == config.channelCount) {
                        if (hasVideo) {
                            Format video = player.getVideoFormat();
                            // A null video format leaves ready false without failing, so a later
                            // update can still succeed.
                            if (video != null) {
                                if (!"video/avc".equals(video.sampleMimeType)
                                        || video.width != config.width
                                        || video.height != config.height) {
                                    failed = true;
                                } else {
                                    ready = true;
                                }
                            }
                        } else {
                            ready = true;
                        }
                    } else {
                        failed = true;
                    }
                }
            }
            // The player reports milliseconds, which become microseconds here, capped at the track
            // duration. For example, 2500 ms gives 2,500,000 µs if that is within
            // config.durationUs. multiplyExact throws on overflow instead of wrapping.
            long duration = player.getDuration();
            // -9223372036854775807L marks an unknown duration
            long durationMs = duration != -9223372036854775807L && duration > 0
                    ? Math.min(
                    config.durationUs, Math.multiplyExact(duration, 1000L))
                    : 0L;
            // The position is converted the same way, held at 0 or above and capped at the track
            // duration.
            elapsed = Math.min(
                    config.durationUs, Math.max(0, Math.multiplyExact(player.getCurrentPosition(), 1000L)));
            state = new PreviewState(
                    ready && !failed,
                    player.isPlaying(),
                    playerState == 4,
                    failed,
                    ended,
                    elapsed,
                    config.durationUs, durationMs);
        } else {
            state = new PreviewState(false, false, false, failed, false, 0, config.durationUs, 0);
        }
        // On the first failure, the recording writer is retired and playback is paused so no more
        // data is pulled.
        if (failed && !errorReported) {
            errorReported = true;
            recording.retire();
            if (player != null && !retired) {
                player.setPlayWhenReady(false);
            }
        }
        // readyFuture completes only once, so later calls here can only affect pendingResult.
        if (state.ready && state.durationUs > 0) {
            readyFuture.complete(state);
            if (pendingResult != null) {
                pendingResult.complete(state);
                pendingResult = null;
            }
        } else if (failed) {
            // Failure wins only while no ready state with a positive durationUs has been
            // published.
            IOException error = new IOException("Original local preview unavailable");
            readyFuture.completeExceptionally(error);
            if (pendingResult != null) {
                pendingResult.completeExceptionally(error);
                pendingResult = null;
            }
        }
    }

    /** updateState, as the session calls it after a play, pause or seek. */
    public void publishState() {
        updateState();
    }

    /**
     * Called around player construction so that a session retired in the meantime stops the setup
     * with an IOException.
     */
    public void checkActive() throws IOException {
        checkLooper();
        if (retired || !((PreviewSession) owner.target).isActive()) {
            throw new IOException("Original preview purpose retired");
        }
    }

    public void checkLooper() {
        if (Looper.myLooper() != looper) {
            throw new IllegalStateException("Preview player requires its original looper");
        }
    }
}
