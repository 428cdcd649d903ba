/*
 * Creates the player's renderers once and wraps each in a GuardedRenderer. allReady can then tell
 * whether all of them were released without failure. PreviewStep queries it during player release.
 */
package app.mp4.recording;

import android.os.Handler;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.metadata.MetadataOutput;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

import java.util.ArrayList;

public final class RendererFactory implements RenderersFactory {
    public final DefaultRenderersFactory factory;
    public final ArrayList<GuardedRenderer> renderers = new ArrayList<>();
    public boolean completed;
    public boolean created;

    public RendererFactory(DefaultRenderersFactory factory) {
        this.factory = factory;
    }

    @Override
    public Renderer[] createRenderers(Handler handler, VideoRendererEventListener mediaMetadataListener, AudioRendererEventListener audioRendererEventListener, TextOutput videoRendererEventListener, MetadataOutput audioSink) {
        // A second call throws, so the wrapper list always matches the one renderer set the player
        // holds.
        if (created) {
            throw new IllegalStateException("Original preview renderers already created");
        }
        created = true;
        Renderer[] inner = factory.createRenderers(handler, mediaMetadataListener, audioRendererEventListener, videoRendererEventListener, audioSink);
        Renderer[] guarded = new Renderer[inner.length];
        for (int index = 0; index < inner.length; index++) {
            GuardedRenderer item = new GuardedRenderer(inner[index]);
            renderers.add(item);
            guarded[index] = item;
        }
        // Set only after every renderer has been wrapped. If the delegate or a wrapper throws,
        // completed stays false and allReady returns false.
        completed = true;
        return guarded;
    }

    public boolean allReady() {
        // Nothing was created, so nothing remains to release.
        if (!created) {
            return true;
        }
        if (!completed) {
            return false;
        }
        // An empty renderer list passes. Otherwise every wrapper must have released without
        // failing.
        for (GuardedRenderer renderer : renderers) {
            if (!renderer.rendererReleased || renderer.rendererFailed) {
                return false;
            }
        }
        return true;
    }
}
