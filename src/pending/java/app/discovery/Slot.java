package app.discovery;

/**
 * Pairs a preview controller with an index; both are fixed once built.
 */
public final class Slot {
  public final PreviewController source;
  public final int index;

  public Slot(PreviewController source, int index) {
    this.source = source;
    this.index = index;
  }
}
