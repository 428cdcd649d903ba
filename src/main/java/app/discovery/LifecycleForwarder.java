/*
 * Routes onDestroy, onStop and onPause of the observed lifecycle owner to its target. Kind 0
 * treats the target as a NavigationChannelHandler; any other kind treats it as a UwbMethodHandler,
 * so a target of the wrong type fails the cast with ClassCastException. Destroy detaches the
 * target. Stop and pause run the same steps: navigation retires its current item, while UWB ends
 * the active session when its record is active and then ends any stale session.
 */
package app.discovery;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/** Forwards lifecycle events to one of two handlers, chosen by kind. */
public final class LifecycleForwarder implements
    DefaultLifecycleObserver {

  public final int kind;
  public final Object target;

  public LifecycleForwarder(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onDestroy(@NonNull
  LifecycleOwner owner) {
    switch (kind) {case 0:
      ((NavigationChannelHandler) target)
          .detach();
      return;
    default:
      ((UwbMethodHandler) target)
          .detachActivity();
      return;}
  }

  @Override
  public void onStop(@NonNull
  LifecycleOwner owner) {
    switch (kind) {case 0:
      ((NavigationChannelHandler) target)
          .retireCurrent();
      return;
    default:
      UwbMethodHandler handler = (UwbMethodHandler)
          target;
      PeerSession session =
          handler.activeSession;
      // A null or inactive session is left alone, but endStaleSession still runs in every case.
      if (session != null
          && session.record
          .isActive()) {
        handler.endSession(session);
      }
      handler.endStaleSession();
      return;}
  }

  @Override
  public void onPause(@NonNull
  LifecycleOwner owner) {
    switch (kind) {case 0:
      ((NavigationChannelHandler) target)
          .retireCurrent();
      return;
    default:
      UwbMethodHandler handler = (UwbMethodHandler)
          target;
      PeerSession session =
          handler.activeSession;
      if (session != null
          && session.record
          .isActive()) {
        handler.endSession(session);
      }
      handler.endStaleSession();
      return;}
  }
}
