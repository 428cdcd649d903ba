/*
 * Runnable that completes its CompletableDeferred with Unit when run, releasing any coroutine
 * awaiting it. Every kind value, including unknown ones, does exactly the same thing.
 */
package app.discovery;

import kotlin.Unit;

public final class UnitCallbackRunnable implements Runnable {
  public final int kind;
  public final kotlinx.coroutines.CompletableDeferred target;

  public UnitCallbackRunnable(kotlinx.coroutines.CompletableDeferred target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        target.complete(Unit.INSTANCE);
        break;
      case 1:
        target.complete(Unit.INSTANCE);
        break;
      case 2:
        target.complete(Unit.INSTANCE);
        break;
      default:
        target.complete(Unit.INSTANCE);
        break;
    }
  }
}
