/*
 * Runs on the link's handler after an AwareSendTask finishes, removing that task from
 * session.listeners and answering its pending MethodChannel call.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

// Drops the finished write from the link and answers its pending call.
public final class AwareWriteCompletion implements Runnable {
  public final AwareLink session;
  public final AwareSendTask request;
  public final boolean success;

  public AwareWriteCompletion(AwareLink session, AwareSendTask request, boolean success) {
    this.session = session;
    this.request = request;
    this.success = success;
  }

  @Override
  public void run() {
    MethodChannel.Result result = request.result;
    session.listeners.remove(request);
    // A write that succeeded but finished after closing began is still answered with "CLOSED".
    if (success && !session.closing.get()) {
      result.success(null);
    } else {
      result.error("CLOSED", "Aware write unavailable", null);
    }
  }
}
