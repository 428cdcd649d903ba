package app.discovery;

/**
 * Pairs a preview controller with an index; both are fixed once built.
 */
public final class Slot {
  public final PreviewController source;
  public final int index;
  /** The same pair under PreviewSession's names: the controller hosting the preview and its generation. */
  public final PreviewController host;
  public final int token;

  public Slot(PreviewController source, int index) {
    this.source = source;
    this.index = index;
    this.host = source;
    this.token = index;
  }
}
