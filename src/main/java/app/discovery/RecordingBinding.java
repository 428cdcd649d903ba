/*
 * Holds a recording claim (owner, token name, kind, messenger) together with the plugin's
 * attachCount at creation. The constructor builds a ByteSource pointing back at this binding and a
 * RecordingPolicy gate whose SessionReleaseListener clears the plugin's session when the gate is
 * released. bind must then be called once on the main thread. It stores the RecordingSession and,
 * under the gate's lock, installs this binding's ByteSource as the gate's source.
 */
package app.discovery;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import app.mp4.recording.RecordingPolicy;
import app.mp4.recording.RecordingSession;
import app.sources.ByteSource;
import app.platform.MainThread;

/** Ties a claimed recording mode to the session bound to it on the main thread. */
public final class RecordingBinding {
  public final MediaOwner owner;
  public final String name;
  public final RecordingKind target;
  public final BinaryMessenger messenger;
  public final int sessionId;

  public final ByteSource handler;
  public final RecordingPolicy ownershipGate;
  public volatile RecordingSession binding;

  /** LocalMediaPlugin's names: the recording token, its kind and the session bound to it. */
  public String getToken() {
    return name;
  }

  public RecordingKind getKind() {
    return target;
  }

  public RecordingSession getRecorder() {
    return binding;
  }

  public void bind(RecordingSession session) {
    // Binding happens only once and only on the main thread; a second call, or a call from any
    // other thread, throws IllegalStateException.
    if (Looper.myLooper() != Looper.getMainLooper()
        || binding != null) {
      throw new IllegalStateException(
          "Check failed.");
    }
    binding = session;
    RecordingPolicy gate = ownershipGate;
    ByteSource handler = this.handler;
    synchronized (gate) {
      // The gate must be active and have no source yet; otherwise bind throws and the gate keeps
      // its existing source.
      if (gate.source != null
          || !gate.active.get()) {
        throw new IllegalStateException(
            "Original recording owner already bound");
      }
      gate.source = handler;
      // When the gate's allowed flag is off, the session reached through the source's target
      // binding is retired at once with retire(true).
      if (!gate.allowed.get()) {
        RecordingSession bound =
            ((RecordingBinding) handler
                .target).binding;
        if (bound != null) {
          bound.retire(true);
        }
      }
    }
  }

  public RecordingBinding(
      LocalMediaPlugin session,
      MediaOwner owned,
      String name,
      RecordingKind target,
      BinaryMessenger messenger) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owned, "owned");
    owner = owned;
    this.name = name;
    this.target = target;
    this.messenger = messenger;
    // attachCount is copied as this binding's sessionId, so it records which plugin attachment the
    // binding was made under.
    sessionId = session.attachCount;
    handler = new ByteSource(15,
        this);
    ownershipGate = new RecordingPolicy(
        new MainThread(session,
            this, 15, false),
        new SessionReleaseListener(this,
            session));
  }
}
