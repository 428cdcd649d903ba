/*
 * Shared lifecycle for a hotspot task: the caller's Flutter result, a one-shot closeLatch, a
 * single worker executor and listeners waiting for a cancel to end. addCancelListener first checks
 * the current looper against the main looper, then starts at most one cancel at a time.
 * CompletionRunnable's hotspot branch later drains pendingCallbacks.
 */
package app.discovery;

import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import adapter.DispatchTask;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import video.render.IndexedRunnable;

public abstract class HotspotTaskBase {
  public final String name;
  public final DiscoveryCoordinator manager;
  public MethodChannel.Result pendingResult;
  public final AtomicBoolean cancelledFlag;
  public final CountDownLatch closeLatch;
  public final ExecutorService executor;
  public final ArrayList pendingCallbacks;
  public volatile boolean closeFailed;
  public boolean cancelling;
  public boolean closed;

  public boolean isOpen(long deadline) {
    return true;
  }

  public abstract void release();

  public HotspotTaskBase(DiscoveryCoordinator manager, String name, MethodChannel.Result result) {
    this.manager = manager;
    this.name = name;
    this.pendingResult = result;
    this.cancelledFlag = new AtomicBoolean(false);
    this.closeLatch = new CountDownLatch(1);
    this.executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));
    this.pendingCallbacks = new ArrayList();
  }

  public final void sendError(String code) {
    // Posts through the coordinator's handler, so the error is sent on that handler's thread
    // rather than on the caller's.
    this.manager.handler.post(new DispatchTask(21, this, code));
  }

  public final void addCancelListener(Function1 listener) {
    if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
      throw new IllegalStateException("Check failed.");
    }
    if (this.closed) {
      listener.invoke(Boolean.TRUE);
      return;
    }
    this.pendingCallbacks.add(listener);
    // A cancel already in flight answers this listener when it completes, so only the first call
    // does the work below.
    if (this.cancelling) {
      return;
    }
    this.cancelling = true;
    this.cancelledFlag.set(true);
    MethodChannel.Result result = this.pendingResult;
    // The pending result is taken once and cleared, so it is never answered twice; it gets
    // CANCELLED only when the coordinator is not busy.
    this.pendingResult = null;
    if (!this.manager.busy && result != null) {
      result.error("CANCELLED", "Local Wi-Fi cancelled", null);
    }
    this.closeFailed = false;
    try {
      release();
    } catch (Exception e) {
      // A failed release is remembered, so the completion reports the task as not closed.
      this.closeFailed = true;
    }
    this.executor.shutdownNow();
    Thread thread = new Thread(new IndexedRunnable(8, this), "nonet-hotspot-close");
    thread.setDaemon(true);
    thread.start();
  }
}
