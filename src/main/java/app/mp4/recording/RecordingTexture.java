package app.mp4.recording;

import android.os.Looper;

import io.flutter.view.TextureRegistry;

/** Binds one texture producer callback to one preview lifecycle. */
public final class RecordingTexture implements TextureRegistry.SurfaceProducer.Callback {
  public final TextureRegistry registry;
  /**
   * This action runs at most once, when the producer cleans up the surface.
   */
  public final PreviewTask cleanupAction;
  public TextureRegistry.SurfaceProducer surfaceProducer;
  /**
   * These flags are read and written only on the platform thread, which the callbacks enforce.
   */
  public boolean cleanedUp;
  public boolean stopRequested;
  public boolean started;
  public boolean surfaceReady;

  /** Creates an inactive texture binding. */
  /** Texture and surface work runs only on the main thread. */
  public static void checkMainThread() {
    if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
      throw new IllegalStateException("Original preview texture requires the main thread");
    }
  }

  public RecordingTexture(TextureRegistry registry, PreviewTask cleanupAction) {
    // Validate the registry before retaining the lifecycle action.
    if (registry == null) throw new IllegalArgumentException("Missing original recording texture");
    this.registry = registry;
    this.cleanupAction = cleanupAction;
  }

  @Override
  public final void onSurfaceAvailable() {
    checkPlatformThread();
  }

  @Override
  public final void onSurfaceCleanup() {
    checkPlatformThread();
    // An explicit stop, or an earlier cleanup, suppresses the lifecycle action.
    if (!cleanedUp && !stopRequested) {
      cleanedUp = true;
      cleanupAction.run();
    }
  }

  public static void checkPlatformThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalStateException("Recording texture requires Flutter platform thread");
    }
  }
}
