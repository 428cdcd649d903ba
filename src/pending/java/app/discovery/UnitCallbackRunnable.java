package app.discovery;

import X4.k_2;

public final class UnitCallbackRunnable implements Runnable {
  public final int kind;
  public final x5.m_2 target;

  public UnitCallbackRunnable(x5.m_2 target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void run() {
    // Every kind, including unknown values, makes the same call, so kind never changes behavior.
    switch (kind) {
      case 0:
        target.N(k_2.a);
        break;
      case 1:
        target.N(k_2.a);
        break;
      case 2:
        target.N(k_2.a);
        break;
      default:
        target.N(k_2.a);
        break;
    }
  }
}
