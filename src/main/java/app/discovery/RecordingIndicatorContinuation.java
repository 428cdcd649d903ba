/*
 * Completes a recording-indicator request once its Boolean outcome arrives. It first clears the
 * plugin's pendingRequest if that is still this request. If the plugin has re-attached
 * (attachCount differs from generation) or has no channel, it returns without answering the
 * result. An unconfirmed indicator is answered with "CANCELLED". Otherwise the claim is updated
 * and the call answered true, or "UNAVAILABLE" if any check or step throws.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import app.plugin.core.ComponentHolder;

public final class RecordingIndicatorContinuation implements kotlin.jvm.functions.Function1 {
  public final LocalMediaPlugin session;
  public final RecordingRequest owner;
  public final int generation;
  public final MethodChannel.Result result;
  public final boolean force;
  public final MediaOwner claim;
  public final String tag;
  public final RecordingKind expected;
  @Override
  public Object invoke(Object value) {
    boolean ready = (Boolean) value;
    LocalMediaPlugin self = session;
    RecordingRequest pending = self.pendingRequest;
    ComponentHolder coordinator = self.mediaCoordinator;
    // Comparing by identity means a newer pending request started meanwhile is left in place.
    if (pending == owner) {
      self.pendingRequest = null;
    }
    if (self.attachCount != generation
        || self.channel == null) {
      return kotlin.Unit.INSTANCE;
    }
    MethodChannel.Result result = this.result;
    if (!ready) {
      result.error("CANCELLED", "Recording indicator not confirmed", null);
      return kotlin.Unit.INSTANCE;
    }
    // A forced request only marks the claim confirmed; otherwise the claim is deactivated and cleared.
    boolean force = this.force;
    MediaOwner c = claim;
    String tag = this.tag;
    try {
      boolean ok = true;
      if (force) {
        // Short-circuiting means deactivate runs only after the claim is held, confirmed and
        // active. The kind check and the listener eligibility check come after it, so they are
        // evaluated on a claim already deactivated.
        ok = coordinator.isActive(c)
            && c.confirmed
            && c.active
            && coordinator.deactivate(c, tag)
            && c.recordingKind == expected
            && (c.mode != MediaMode.LISTENER || (Boolean) ((EligibilityCheck) coordinator.tertiary).b());
        if (ok) {
          c.confirmed = true;
        }
      }
      if (!ok) {
        throw new IllegalStateException("Check failed.");
      }
      if (!force) {
        // The non-forced path also requires deactivate to succeed before the claim's token, kind
        // and pending flag are reset.
        if (!coordinator.deactivate(c, tag)) {throw new IllegalStateException(
            "Check failed.");}
        c.recordingToken = null;
        c.recordingKind = null;
        c.recordingPending = false;
        self.recordingBodyText = "";
      }
      result.success(true);
    } catch (Exception __) {result.error("UNAVAILABLE", "Recording indicator unavailable", null);}
    return kotlin.Unit.INSTANCE;
  }
  public RecordingIndicatorContinuation(LocalMediaPlugin session, RecordingRequest owner, int generation, MethodChannel.Result result, boolean force, MediaOwner claim, String tag, RecordingKind expected) {
    this.session = session;
    this.owner = owner;
    this.generation = generation;
    this.result = result;
    this.force = force;
    this.claim = claim;
    this.tag = tag;
    this.expected = expected;
  }
}
