/*
 * Ties a FeedbackController to an Android lifecycle: pausing or stopping deactivates it and ends
 * the current run, and destroy detaches it.
 */
package app.discovery;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleListener implements DefaultLifecycleObserver {
  public final FeedbackController owner;

  public LifecycleListener(FeedbackController controller) {
    this.owner = controller;
  }

  @Override
  public final void onDestroy(
      LifecycleOwner lifecycleOwner) {
    owner.detach();
  }

  @Override
  public final void onPause(
      LifecycleOwner lifecycleOwner) {
    owner.active.set(false);
    owner.endCurrent();
  }

  @Override
  public final void onResume(
      LifecycleOwner lifecycleOwner) {
    // Resume does not force active on; it stays off when the controller is not interactive.
    owner.active.set(owner.isInteractive());
  }

  @Override
  public final void onStop(
      LifecycleOwner lifecycleOwner) {
    owner.active.set(false);
    owner.endCurrent();
  }}
