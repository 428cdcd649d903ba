// Stands in for the Flutter embedding: the engine's registry of textures that the app draws into.
package io.flutter.view;

import android.view.Surface;

public interface TextureRegistry {
    /** A new producer of frames for a Flutter texture, with its own id. */
    SurfaceProducer createSurfaceProducer();

    interface TextureEntry {
        long id();

        void release();
    }

    interface SurfaceProducer extends TextureEntry {
        void setSize(int width, int height);

        Surface getSurface();

        /** Sets the listener for the surface coming and going; null removes it. */
        void setCallback(Callback callback);

        interface Callback {
            void onSurfaceAvailable();

            void onSurfaceCleanup();
        }
    }
}
