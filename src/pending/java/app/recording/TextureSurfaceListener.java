/*
 * Listens to a Flutter surface producer and runs its PreviewTask the first time the surface is
 * cleaned up, unless keepAlive is set. Both callbacks must arrive on the main looper thread or
 * they throw IllegalStateException.
 */
package app.recording;

import android.os.Looper;

import io.flutter.view.TextureRegistry;

public final class TextureSurfaceListener
        implements TextureRegistry.SurfaceProducer.Callback {
    public final TextureRegistry textures;
    public final PreviewTask onCleanup;
    public TextureRegistry.SurfaceProducer producer;
    public boolean surfaceAvailable;
    public boolean disposed;
    public boolean keepAlive;
    public boolean cleanedUp;

    public TextureSurfaceListener(TextureRegistry textures,
                                  PreviewTask onCleanup) {
        if (textures == null) {
            throw new IllegalArgumentException(
                    "Missing original recording texture");
        }
        this.textures = textures;
        this.onCleanup = onCleanup;
    }

    public static void checkPlatformThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    "Recording texture requires Flutter platform thread");
        }
    }

    @Override
    public final void onSurfaceAvailable() {
        checkPlatformThread();
    }

    @Override
    public final void onSurfaceCleanup() {
        checkPlatformThread();
        // cleanedUp makes cleanup run once. keepAlive only skips the call without setting
        // cleanedUp, so a later cleanup after keepAlive is cleared still runs the task.
        if (cleanedUp || keepAlive) return;
        cleanedUp = true;
        onCleanup.run();
    }
}
