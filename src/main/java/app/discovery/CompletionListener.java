package app.discovery;

import java.util.function.BiConsumer;

/**
 * Hands a finished inspection (kind 0) or preview step (kind 1) to the main thread, where its
 * CompletionHandler answers the call.
 */
public final class CompletionListener implements BiConsumer<Object, Throwable> {
  public final CompletionHandler handler;
  public final int kind;

  public CompletionListener(CompletionHandler handler, int kind) {
    this.handler = handler;
    this.kind = kind;
  }

  @Override
  public void accept(Object value, Throwable error) {
    handler.error = error;
    if (kind == 0) {
      ((RecordingController) handler.controller).mainHandler.post(handler);
    } else {
      ((PreviewController) handler.controller).mainHandler.post(handler);
    }
  }
}
