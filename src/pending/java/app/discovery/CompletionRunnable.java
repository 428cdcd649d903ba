/*
 * Posted completion step in which kind chooses between finishing a hotspot task's cancel and
 * forwarding success and cancelled to a Play services callback holder.
 */
package app.discovery;

public final class CompletionRunnable implements Runnable {
  public final int kind;
  public final Object target;
  public final boolean success;
  public final boolean cancelled;

  public CompletionRunnable(Object target, boolean success, boolean cancelled, int kind) {
    this.kind = kind;
    this.target = target;
    this.success = success;
    this.cancelled = cancelled;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        HotspotTaskBase localHotspotTaskBase = (HotspotTaskBase) target;
        localHotspotTaskBase.cancelling = false;
        // closed needs success, cancelled and no release failure: true/true with closeFailed false
        // closes the task, while any false value leaves it open.
        final boolean closed = success && cancelled && !localHotspotTaskBase.closeFailed;
        if (closed) {
          localHotspotTaskBase.closed = true;
          // operation is cleared only while it still points at this task, so a newer operation is
          // left alone.
          if (localHotspotTaskBase.manager.operation == localHotspotTaskBase) {
            localHotspotTaskBase.manager.operation = null;
          }
        }
        Iterable callbacks = kotlin.collections.CollectionsKt.toList(localHotspotTaskBase.pendingCallbacks);
        // Queued listeners are removed and each one is told the same closed result.
        localHotspotTaskBase.pendingCallbacks.clear();
        for (kotlin.jvm.functions.Function1 callback : (Iterable<kotlin.jvm.functions.Function1>) callbacks) {
          callback.invoke(Boolean.valueOf(closed));
        }
        return;
      default:
        G2.c_2 holder = (G2.c_2) target;
        com.google.android.gms.common.api.internal.Y_2.h(
            (com.google.android.gms.common.api.internal.Y_2) holder.c, success, cancelled);
        return;    }  }}
