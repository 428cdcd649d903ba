/*
 * Writes one framed payload through the link's MultiTaskWorker on whatever thread runs it, then
 * reports the outcome by posting an AwareWriteCompletion to the link's handler. The completed flag
 * lets complete post at most one completion, even if it is called more than once.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import adapter.MultiTaskWorker;

// Writes one payload to the Aware link and reports the outcome once.
public final class AwareSendTask implements Runnable {
  public final AwareLink session;
  public final byte[] payload;
  public final MethodChannel.Result result;
  public final AtomicBoolean completed = new AtomicBoolean(false);

  public AwareSendTask(AwareLink session, byte[] payload, MethodChannel.Result result) {
    this.session = session;
    this.payload = payload;
    this.result = result;
  }

  // Only the first call posts a completion to the link's handler.
  public void complete(boolean success) {
    if (!completed.compareAndSet(false, true)) return;
    session.host.handler.post(
        new AwareWriteCompletion(session, this, success));
  }

  @Override
  public void run() {
    try {
      // Throwing here instead of returning sends a closed or unconnected link through the same
      // failure path as a failed write.
      if (session.closing.get()) {
        throw new IOException("Aware closed");
      }
      MultiTaskWorker writer = session.streams;
      if (writer == null) {
        throw new IOException("Aware not connected");
      }
      writer.writeFrame(payload);
      complete(true);
    } catch (Exception __) {
      complete(false);
      // A failure while the link is closing is expected, so only failures on an open link are
      // reported as a connection error.
      if (!session.closing.get()) session.reportError("CONNECTION");
    }
  }
}
