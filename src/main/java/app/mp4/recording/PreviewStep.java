/*
 * Runs one platform-thread step of a preview session, chosen by kind. Kind 0 releases the player
 * and kind 1 releases the recording texture. Any other kind builds the texture and surface, the
 * recording writer and the player, then waits on the player's readiness. Each release step is
 * designed to be retried: a repeat of a release that did not finish throws rather than releasing
 * twice.
 */
package app.mp4.recording;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.Surface;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.DefaultExtractorsFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

public final class PreviewStep {
    public final PreviewSession session;
    public final int kind;

    public PreviewStep(PreviewSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    public void execute() throws IOException {
        PreviewSession session = this.session;
        switch (kind) {
            // Player release. It must run on the player's looper, which checkLooper enforces.
            case 0:
                if (session.previewPlayer != null) {
                    PreviewPlayer player = session.previewPlayer;
                    RendererFactory renderers = player.rendererFactory;
                    player.checkLooper();
                    // The writer is retired before anything else so the player can read no more
                    // recording data during teardown.
                    player.recording.retire();
                    if (!player.released) {
                        // retired without released means an earlier attempt threw partway through.
                        // The player's state is then unknown, so this attempt stops.
                        if (player.retired) {
                            throw new IOException("Original player release remains uncertain");
                        }
                        player.retired = true;
                        IOException error = new IOException("Original preview retired");
                        // Anyone still waiting for readiness is failed with the same retirement
                        // error.
                        player.readyFuture.completeExceptionally(error);
                        CompletableFuture pending = player.pendingResult;
                        if (pending != null) {
                            pending.completeExceptionally(error);
                            player.pendingResult = null;
                        }
                        ExoPlayer exoPlayer = player.player;
                        if (exoPlayer != null) {
                            exoPlayer.release();
                            // The player's release drives each guarded renderer's release. So this
                            // checks that every renderer finished without a failure.
                            if (player.rendererUncertain || !renderers.allReady()) {
                                throw new IOException("Original renderer or player release uncertain");
                            }
                            player.player = null;
                        }
                        // Checked again even with no player. Renderers created by a build that
                        // then failed would otherwise go unchecked.
                        if (!renderers.allReady()) {
                            throw new IOException("Partially constructed preview renderers remain owned");
                        }
                        player.released = true;
                        // With retired now set, updateState publishes an idle state instead of
                        // reading the player.
                        player.updateState();
                    }
                    if (!player.released) {
                        throw new IOException("Original preview player remains owned");
                    }
                    session.previewPlayer = null;
                }
                break;
            // Texture release. It must run on the main thread.
            case 1:
                if (session.textureCallback != null) {
                    RecordingTexture texture = session.textureCallback;
                    RecordingTexture.checkMainThread();
                    // Set first so that a setup step still running sees the texture as gone.
                    texture.cleanedUp = true;
                    if (!texture.started) {
                        // stopRequested without started means an earlier release threw midway, so
                        // this attempt fails instead of releasing the producer again.
                        if (texture.stopRequested) {
                            throw new IOException("Original recording texture release uncertain");
                        }
                        texture.stopRequested = true;
                        if (texture.surfaceProducer != null) {
                            texture.surfaceProducer.setCallback(null);
                            texture.surfaceProducer.release();
                            texture.surfaceProducer = null;
                        }
                        // Here started marks the release as finished; the check below relies on
                        // it.
                        texture.started = true;
                    }
                    if (!texture.started) {
                        throw new IOException("Original preview texture remains owned");
                    }
                    session.textureCallback = null;
                }
                break;
            // Setup. The texture's callback is a PreviewTask of kind 0, which stops playback and
            // aborts the session when the surface goes away.
            default:
                session.checkPlatformThread();
                Surface surface = null;
                if (session.videoEnabled) {
                    session.textureCallback =
                            new RecordingTexture(session.textureRegistry, new PreviewTask(session, 0));
                    RecordingTexture texture = session.textureCallback;
                    int width = session.previewTrack.width;
                    int height = session.previewTrack.height;
                    RecordingTexture.checkMainThread();
                    if (texture.surfaceReady || texture.cleanedUp || texture.stopRequested) {
                        throw new IOException("Original recording texture retired");
                    }
                    // Limit check, for example at 1920×1080: the luma plane is 2,073,600 and each
                    // chroma plane is 960×540 = 518,400. The test is 518,400 ≤ (10,485,760 −
                    // 2,073,600) / 2 = 4,206,080, so that size passes. Zero or negative sizes
                    // fail.
                    long pixels = Math.multiplyExact((long) width, (long) height);
                    long chromaBytes =
                            Math.multiplyExact((width + 1L) / 2L, (height + 1L) / 2L);
                    // a frame of luma plus two chroma planes must stay within 10 MiB
                    if (width <= 0
                            || height <= 0
                            || pixels > 10485760L
                            || chromaBytes > (10485760L - pixels) / 2L) {
                        throw new IOException("Original recording image dimensions unavailable");
                    }
                    // Marked before the producer is created, so a second setup on the same texture
                    // fails the check above.
                    texture.surfaceReady = true;
                    texture.surfaceProducer = texture.registry.createSurfaceProducer();
                    if (texture.surfaceProducer == null || texture.surfaceProducer.id() < 0) {
                        throw new IOException("Original Flutter recording texture unavailable");
                    }
                    texture.surfaceProducer.setCallback(texture);
                    texture.surfaceProducer.setSize(width, height);
                    // setSize may trigger callbacks, so cleanedUp is checked again before the
                    // surface is used.
                    if (texture.cleanedUp) {
                        throw new IOException("Recording surface retired during preparation");
                    }
                    surface = texture.surfaceProducer.getSurface();
                    if (surface == null || texture.cleanedUp) {
                        throw new IOException("Original recording surface unavailable");
                    }
                    RecordingTexture callback = session.textureCallback;
                    RecordingTexture.checkMainThread();
                    // Stores the producer's id, or −1 when there is no producer.
                    session.lastPosition = callback.surfaceProducer == null
                            ? -1L
                            : callback.surfaceProducer.id();
                }
                session.checkPlatformThread();
                // The writer is both what the player reads from, through the media source below,
                // and what teardown retires.
                session.sinkHandle =
                        new RecordingWriter(
                                session.recordingFile,
                                session.maxBytes,
                                session.sessionId,
                                new PreviewCallback(1, session));
                session.previewPlayer =
                        new PreviewPlayer(
                                session.context,
                                Looper.getMainLooper(),
                                session.sinkHandle,
                                session.previewTrack,
                                session.videoEnabled,
                                new PreviewCallback(1, session));
                session.checkPlatformThread();
                PreviewPlayer previewPlayer = session.previewPlayer;
                CompletableFuture start = previewPlayer.readyFuture;
                boolean videoEnabled = previewPlayer.hasVideo;
                previewPlayer.checkLooper();
                // started keeps the player from being built twice if this step runs again.
                if (!previewPlayer.started) {
                    previewPlayer.started = true;
                    try {
                        previewPlayer.checkActive();
                        if (videoEnabled && surface == null) {
                            throw new IOException("Original preview surface unavailable");
                        }
                        Context context = previewPlayer.context;
                        RendererFactory rendererFactory = previewPlayer.rendererFactory;
                        // Built with the guarding renderer factory so that release can later be
                        // checked renderer by renderer.
                        ExoPlayer.Builder builder =
                                new ExoPlayer.Builder(
                                        context,
                                        rendererFactory);
                        builder.setLooper(previewPlayer.looper);
                        ExoPlayer exoPlayer = previewPlayer.player = builder.build();
                        exoPlayer.addListener(
                                new SettingsStore(previewPlayer));
                        if (videoEnabled) {
                            exoPlayer.setVideoSurface(surface);
                        }
                        // Prepared paused. Playback starts only when something else requests it.
                        exoPlayer.setPlayWhenReady(false);
                        RecordingWriter dataSourceFactory = previewPlayer.recording;
                        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                        Uri uri = (Uri) previewPlayer.recording.uri;
                        String mimeType = videoEnabled ? "video/mp4" : "audio/mp4";
                        MediaItem mediaItem =
                                new MediaItem.Builder().setUri(uri).setMimeType(mimeType).build();
                        MediaItem.LocalConfiguration localConfiguration = mediaItem.localConfiguration;
                        // the media source cannot play an item without a local configuration
                        Objects.requireNonNull(localConfiguration);
                        ProgressiveMediaSource mediaSource =
                                new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
                                        .createMediaSource(mediaItem);
                        List mediaSources = Collections.singletonList(mediaSource);
                        exoPlayer.setMediaSources(mediaSources);
                        // Checked again because building the player and setting its sources may
                        // take long enough for the session to be retired.
                        previewPlayer.checkActive();
                        previewPlayer.player.prepare();
                        previewPlayer.updateState();
                    } catch (Exception error) {
                        previewPlayer.failed = true;
                        previewPlayer.updateState();
                    }
                }
                // When readiness settles, PreviewCompletion kind 0 publishes the session status or
                // aborts the session.
                start.whenComplete(new PreviewCompletion(session, 0));
        }
    }
}
