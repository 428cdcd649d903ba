/*
 * Consumer handed to the RecordingPolicy of a RecordingBinding. It clears the plugin's session and
 * the binding's RecordingSession only when the event is that binding's own gate and the plugin
 * still holds that binding.
 */
package app.discovery;

import java.util.function.Consumer;

import app.mp4.recording.RecordingPolicy;

/** Clears the plugin's session when it still belongs to this binding's gate. */
public final class SessionReleaseListener implements Consumer {
  public final RecordingBinding owner;
  public final LocalMediaPlugin session;

  public SessionReleaseListener(
      RecordingBinding owner, LocalMediaPlugin session) {
    this.owner = owner;
    this.session = session;
  }

  @Override public void accept(Object eventObject) {
    RecordingPolicy event = (RecordingPolicy)
        eventObject;
    kotlin.jvm.internal.Intrinsics.checkNotNull(event);
    // Both checks together keep a release from an older gate from clearing a binding made later.
    if (owner.ownershipGate == event
        && session.getSession() == owner) {
      session.setSession(null);
      owner.binding = null;
    }
  }
}
