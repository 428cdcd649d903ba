/*
 * Runs the wrapped action's b() when the Runnable is executed; every kind value leads to the same
 * call, so kind does not change behavior.
 */
package app.discovery;

import ble.BleController;

public final class DelayedInvoker implements Runnable {
  public final int kind;
  public final o5.a_2 action;

  public DelayedInvoker(int kind, o5.a_2 action) {
    this.kind = kind;
    this.action = action;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        action.b();
        break;
      case 1:
        action.b();
        break;
      case 2:
        action.b();
        break;
      case 3:
        action.b();
        break;
      default:
        int state = BleController.STATE;
        action.b();
        return;    }
    }

}
