package app.mp4.recording;

import android.os.Handler;

import h0.m0_2;
import h0.o0_2;

import java.util.ArrayList;

/**
 * Wraps every created renderer in GuardedRenderer and keeps the list, so release can be checked
 * later.
 */
public final class RendererFactory implements o0_2 {
    public final h0.j_2 factory;
    public final ArrayList<GuardedRenderer> renderers = new ArrayList<>();
    public boolean completed;
    public boolean created;

    public RendererFactory(h0.j_2 factory) {
        this.factory = factory;
    }

    @Override
    public m0_2[] a(Handler handler, h0.z mediaMetadataListener, h0.z audioRendererEventListener, h0.z videoRendererEventListener, h0.z audioSink) {
        // A second creation would mix two renderer sets in one list, so it is refused.
        if (created) {
            throw new IllegalStateException("Original preview renderers already created");
        }
        created = true;
        m0_2[] inner = factory.a(handler, mediaMetadataListener, audioRendererEventListener, videoRendererEventListener, audioSink);
        m0_2[] guarded = new m0_2[inner.length];
        for (int index = 0; index < inner.length; index++) {
            GuardedRenderer item = new GuardedRenderer(inner[index]);
            renderers.add(item);
            guarded[index] = item;
        }
        // If the inner factory or a wrapper throws, completed stays false and allReady reports
        // false.
        completed = true;
        return guarded;
    }

    /**
     * True when nothing was ever created, or when an empty array was created. Otherwise every
     * renderer must have released without a recorded failure.
     */
    public boolean allReady() {
        if (!created) {
            return true;
        }
        if (!completed) {
            return false;
        }
        for (GuardedRenderer renderer : renderers) {
            if (!renderer.rendererReleased || renderer.rendererFailed) {
                return false;
            }
        }
        return true;
    }
}
