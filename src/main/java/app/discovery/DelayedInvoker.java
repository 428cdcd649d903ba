/*
 * Runs the wrapped action's invoke() when the Runnable runs; every kind value leads to the same
 * call, so kind does not change behavior.
 */
package app.discovery;


public final class DelayedInvoker implements Runnable {
  public final int kind;
  public final kotlin.jvm.functions.Function0 action;

  public DelayedInvoker(int kind, kotlin.jvm.functions.Function0 action) {
    this.kind = kind;
    this.action = action;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        action.invoke();
        break;
      case 1:
        action.invoke();
        break;
      case 2:
        action.invoke();
        break;
      case 3:
        action.invoke();
        break;
      default:
        action.invoke();
        return;    }
    }

}
