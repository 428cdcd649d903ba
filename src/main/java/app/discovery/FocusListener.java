/*
 * Forwards window focus changes to the controller chosen by kind, and each controller ends its
 * current work when it should stop.
 */
package app.discovery;

import android.view.ViewTreeObserver;

public final class FocusListener implements ViewTreeObserver.OnWindowFocusChangeListener {
  public final int kind;
  public final Object target;

  public FocusListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onWindowFocusChanged(boolean hasFocus) {
    switch (kind) {
      case 0:
        FeedbackController feedback = (FeedbackController) target;
        // Stays active only while focused and interactive; losing either ends the current run.
        feedback.active.set(hasFocus && feedback.isInteractive());
        if (!feedback.active.get()) {
          feedback.endCurrent();
        }
        break;
      case 1:
        NavigationChannelHandler navigation = (NavigationChannelHandler) target;
        if (!hasFocus || !navigation.isForegroundActive()) {
          navigation.endCurrent();
        }
        break;
      // Any other kind ignores hasFocus and lets the UWB handler decide.
      default:
        ((UwbMethodHandler) target).endStaleSession();
        return;    }  }}
