/*
 * Continuation for PlaylistRangingSession.startRanging2. On resume it stores the result, sets the
 * sign bit of label, and calls startRanging2 again with itself.
 */
package app.discovery;

public final class ProbeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
  public final PlaylistRangingSession session;
  public Object result;
  public int label;

  public ProbeContinuation(PlaylistRangingSession session, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
    super(continuation);
    this.session = session;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    result = obj;
    label = label | Integer.MIN_VALUE;
    return session.startRanging2(this);
  }
}
